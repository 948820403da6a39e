/*
 * Forwards each application-wide activity lifecycle event to the lifecycle callback of every
 * partner adapter that the customizer supplies. Each event method fetches the adapter list from
 * the customizer again, visits the adapters in list order and skips any adapter whose callback is
 * null. Exceptions are caught per adapter, so one adapter that throws does not stop the adapters
 * after it from being notified.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.partner.PartnerAdapter;

/**
 * Dispatcher for activity lifecycle call backs.
 */
public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Source of the partner adapter list; each lifecycle method queries it on every event, so
     * adapters present when an event fires are the ones notified.
     */
    AdManagerCustomizer customizer;

    /**
     * The customizer must be non-null, since every callback calls getPartnerAdapterList on it
     * without a check.
     */
    public ActivityLifecycleDispatcher(AdManagerCustomizer customizer) {
        this.customizer = customizer;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Adapters that return no lifecycle callback, such as the bytedance adapter, are passed
        // over by the null check below.
        for(PartnerAdapter adapter: customizer.getPartnerAdapterList()) {
            try {
                if (adapter.getActivityLifecycleCallback() != null)
                    adapter.getActivityLifecycleCallback().onActivityCreated(activity, savedInstanceState);
            } catch (Exception e) {
                // Only the exception's localized message is logged; the loop then continues with
                // the next adapter.
                LogTool.e("ZAD:", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for(PartnerAdapter adapter: customizer.getPartnerAdapterList()) {
            try {
                if (adapter.getActivityLifecycleCallback() != null)
                    adapter.getActivityLifecycleCallback().onActivityStarted(activity);
            } catch (Exception e) {
                LogTool.e("ZAD:", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume is forwarded in the same way as the other events: null callbacks are skipped and
        // failures are isolated per adapter.
        for(PartnerAdapter adapter: customizer.getPartnerAdapterList()) {
            try {
                if (adapter.getActivityLifecycleCallback() != null)
                    adapter.getActivityLifecycleCallback().onActivityResumed(activity);
            } catch (Exception e) {
                LogTool.e("ZAD:", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for(PartnerAdapter adapter: customizer.getPartnerAdapterList()) {
            try {
                if (adapter.getActivityLifecycleCallback() != null)
                    adapter.getActivityLifecycleCallback().onActivityPaused(activity);
            } catch (Exception e) {
                LogTool.e("ZAD:", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for(PartnerAdapter adapter: customizer.getPartnerAdapterList()) {
            try {
                if (adapter.getActivityLifecycleCallback() != null)
                    adapter.getActivityLifecycleCallback().onActivityStopped(activity);
            } catch (Exception e) {
                LogTool.e("ZAD:", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The same outState bundle is handed to every adapter in turn, so each adapter sees
        // entries written by the adapters before it.
        for(PartnerAdapter adapter: customizer.getPartnerAdapterList()) {
            try {
                if (adapter.getActivityLifecycleCallback() != null)
                    adapter.getActivityLifecycleCallback().onActivitySaveInstanceState(activity, outState);
            } catch (Exception e) {
                LogTool.e("ZAD:", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for(PartnerAdapter adapter: customizer.getPartnerAdapterList()) {
            try {
                if (adapter.getActivityLifecycleCallback() != null)
                    adapter.getActivityLifecycleCallback().onActivityDestroyed(activity);
            } catch (Exception e) {
                // A failure during destroy is only logged, so the remaining adapters still get
                // their destroy notification.
                LogTool.e("ZAD:", e.getLocalizedMessage());
            }
        }
    }
}
