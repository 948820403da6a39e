/*
 * Base state machine for one ad unit: subclasses supply the network-specific load, show and
 * release steps, while this class keeps the isLoading, isLoaded and isShowing flags and forwards
 * outcomes to an AdInstanceListener. A load request goes through checkAndCache, which refuses with
 * an AdError when the unit is busy, its partner is disabled or its cache quota is used up, and
 * otherwise calls checkAndCacheImpl. The cache method resets the flags, calls cacheImpl and arms a
 * timeout on the main looper. Subclasses report back through onAdLoadSucceed, onAdLoadFailed and
 * the open, click, reward and close callbacks. While an ad is open the instance subscribes to the
 * EventBus, so that an activity resume can close it.
 */
package com.velsavan.ad.model.bo;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.message.ActivityResumedMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdInstance implements Comparable<AdInstance> {
    /**
     * Timeout in seconds, used when the group's configured value falls outside 5 to 50 seconds.
     */
    public static final float AD_LOAD_TIME_OUT_DEFAULT = 10;

    public static final int AD_BANNER_HEIGHT = 42;
    public static final int AD_BANNER_HEIGHT_STANDARD = 50;
    public static final int AD_BANNER_WIDTH = 320;

    protected int cacheTimes;
    /**
     * Epoch milliseconds from Calendar; 0 means the event has not happened yet.
     */
    protected long loadedTime = 0;
    protected long showTime = 0;
    protected long startCacheTime = 0;

    public Adunit adunit;
    /**
     * Stays null with the two-argument constructor, and then handleLoadingTimeOut arms no timeout.
     */
    private AdunitGroup adunitGroup;
    public AdInstanceListener listener;
    // Counts the armed load timeouts, so a timer of an earlier load does nothing for a later one.
    private int loadingTimeOutRound = 0;

    /**
     * These public flags are also written directly by AdInstanceGroup.onAdLoadFailed.
     */
    public boolean isShowing = false;
    public boolean isLoading = false;
    public boolean isLoaded = false;

    private static final String TAG = "ZAD => AdInstance";

    protected AdInstance(Adunit adunit, AdInstanceListener listener) {
        this.adunit = adunit;
        this.listener = listener;
    }

    protected AdInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        this.adunit = adunit;
        this.adunitGroup = adunitGroup;
        this.listener = listener;
    }

    /**
     * Looked up through the AdManager singleton on every call.
     */
    protected AdPartnerManager getPartnerManager() {
        return AdManager.getInstance().getPartnerManager();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public abstract boolean isReady();

    public boolean isRewarded() {
        return false;
    }

    protected abstract boolean showImpl();

    public abstract String getAdType();

    public abstract void releaseAd();

    /**
     * With no listener the error is only logged, and the flags are left unchanged.
     */
    protected void cacheFailed(AdError adError) {
        if (listener != null) {
            listener.onAdLoadFailed(this, adError);
        } else {
            LogTool.e("ZAD:", "Cache ad failed, because adunit - "
                    + adunit.partner + " : " + adunit.id + ", has no adListener with adInstance when caching.");
        }
    }

    /**
     * Returns null both when the ad was already ready, in which case the listener hears of success
     * at once, and when a load was started. A non-null AdError means nothing was started: code 0
     * while loading, 1 while showing, 2 for a disabled partner or an exhausted quota.
     */
    public AdError checkAndCache() {
        if (isReady()) {
            onAdLoadedNotifyListener();
            return null;
        }

        if (isLoading()) {
            String errorMessage = "Cache ad failed, because adunit isLoading. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMessage);
            return AdError.cacheError(0, errorMessage);
        }

        if (isShowing()) {
            String errorMessage = "Cache ad failed, because adunit isShowing. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMessage);
            return AdError.cacheError(1, errorMessage);
        }

        if (!getPartnerManager().isPartnerEnabled(adunit.partner)) {
            String errorMessage = "Cache ad failed, because adunit partner is not enabled. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMessage);
            return AdError.cacheError(2, errorMessage);
        }

        // Uses the same code 2 as a disabled partner, which AdInstanceGroup treats as a reason to
        // try the next unit. Unlike the other refusals, this one is not logged.
        if (!AdCacheLimitation.getInstance().isNewCacheAvailable(adunit.partner)) {
            String errorMessage = "Cache ad failed, because adunit partner cache count over limitation. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            return AdError.cacheError(2, errorMessage);
        }

        if (adunit.isBidding) {
            LogTool.e(TAG, "##### Loading bidding : " + adunit.id + ", isLoaded : " + isLoaded);
        }

        // The checks above run first, so the subclass only sees idle, enabled units within their
        // quota.
        checkAndCacheImpl();

        return null;
    }

    public long getSecondsToLastShow() {
        // Negative intervals are clamped to 0. While showTime is still 0, the result is the number
        // of seconds since the epoch.
        long interval = (Calendar.getInstance().getTimeInMillis() - showTime) / 1000;
        return Math.max(interval, 0);
    }

    /**
     * Runs before every new load and after a failed show, and lets the subclass free the loaded
     * ad.
     */
    public void resetAdStatus() {
        isLoading = false;
        isLoaded = false;
        isShowing = false;

        releaseAd();
    }

    public abstract boolean cacheImpl();

    /**
     * Default for units that do not bid: it logs, then after 1000 ms on the main thread answers
     * with an EmptyBidResponse. A waiting caller still gets a response, and that response reads as
     * failed. A null callback is skipped.
     */
    public void bidWithResponseCallback(final AdBidResponseCallback responseCallback) {
        LogTool.e(TAG, "AdInstance, bidWithResponseCallback should not be called!");

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (responseCallback != null) {
                    responseCallback.onResponse(AdBidResponse.createEmptyBidResponse());
                }
            }
        }, 1000);
    }

    public boolean cacheWithBidResponse(AdBidResponse bidResponse) {
        LogTool.e(TAG, "AdInstance, cacheWithBidResponse: this function should not be called!");
        return false;
    }

    /**
     * Releases the previous ad, sets isLoading and stamps the start time before cacheImpl runs, so
     * the timeout and the logged durations count from here. Only a true result counts against the
     * partner's cache quota. An exception is reported through onAdLoadFailed as code 1002. The
     * timeout is armed even when cacheImpl returned false or threw.
     */
    public boolean cache() {
        resetAdStatus();

        isLoading = true;
        startCacheTime = Calendar.getInstance().getTimeInMillis();

        LogTool.e("ZAD:", "AdInstance start caching : " + adunit.partner + ", " + adunit.id);

        boolean result = false;
        try {
            result = cacheImpl();

            if (result) {
                AdCacheLimitation.getInstance().recordAdCache(adunit.partner);
            }
        } catch (Throwable t) {
            LogTool.e(TAG, t.getMessage());
            onAdLoadFailed(t.getMessage());
        }

        handleLoadingTimeOut();

        return result;
    }

    protected abstract void checkAndCacheImpl();

    /**
     * Banner instances and instances without a group never time out.
     */
    protected void handleLoadingTimeOut() {
        if ("banner".equals(getAdType())) {
            return;
        }

        if (adunitGroup == null) {
            return;
        }

        // An out-of-range value is written back into the group object. A value of 3 becomes 10,
        // while 5 and 50 are kept.
        if (adunitGroup.adLoadTimeOutSec < 5.0f || adunitGroup.adLoadTimeOutSec > 50.0f) {
            adunitGroup.adLoadTimeOutSec = AD_LOAD_TIME_OUT_DEFAULT;
        }

        // For example, two cache calls arm rounds 1 and 2; when the timer of round 1 fires, 1
        // differs from 2, so it reports nothing. A timer also reports nothing once the instance
        // has stopped loading. Otherwise it fails the load with code 5.
        final int round = ++loadingTimeOutRound;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                long nowTime = Calendar.getInstance().getTimeInMillis();
                if (round == loadingTimeOutRound && nowTime > startCacheTime && isLoading) {
                    String errorMessage = "Cache ad failed, because adunit - "
                            + adunit.partner + " : " + adunit.id + " loading time out "
                            + FormatTool.twoDecimalFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0)
                            + " > " + adunitGroup.adLoadTimeOutSec + "s.";
                    LogTool.e("ZAD:", errorMessage);

                    cacheFailed(AdError.cacheError(5, errorMessage));
                }
            }
        }, (long) (adunitGroup.adLoadTimeOutSec * 1000));
    }

    /**
     * A show starts only if the ad is ready and showImpl returns true without throwing; an
     * exception also sends an "<adType>_open_failed_exception" BI event. On failure the listener
     * gets onAdOpenFailed and the instance is reset and released, so it must be loaded again
     * before it can be shown.
     */
    public boolean show() {
        if (isReady()) {
            try {
                isShowing = showImpl();
            } catch (Exception e) {
                isShowing = false;

                new BiEvent(getAdType() + "_open_failed_exception")
                        .put("message", e.getLocalizedMessage())
                        .setAdUnit(adunit)
                        .send();
            }
        } else {
            isShowing = false;
        }

        if (isShowing) {
            showTime = Calendar.getInstance().getTimeInMillis();
        } else {
            if (listener != null) {
                listener.onAdOpenFailed(this);
            }

            resetAdStatus();
        }

        return isShowing;
    }

    private void onAdLoadedNotifyListener() {
        if (listener != null) {
            listener.onAdLoadSucceed(this);
        }
    }

    /**
     * Ignores repeated success reports while isLoaded is set; resetAdStatus clears the flag for
     * the next load.
     */
    public void onAdLoadSucceed() {
        if (isLoaded) {
            return;
        }

        loadedTime = Calendar.getInstance().getTimeInMillis();

        isLoaded = true;
        isLoading = false;

        LogTool.e(TAG, "-- " + getAdType() + " onAdLoadSucceed in " + FormatTool.twoDecimalFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0) + "s\n" + this);

        onAdLoadedNotifyListener();
    }

    /**
     * With a listener, clearing the flags is left to the listener (AdInstanceGroup does so).
     * Without one, they are cleared here.
     */
    public void onAdLoadFailed(String errorMessage) {
        LogTool.e(TAG, "-- " + getAdType() + " onAdLoadFailed in " + FormatTool.twoDecimalFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0) + "s : " + errorMessage + "\n" + this);

        if (listener != null) {
            cacheFailed(AdError.cacheError(1002, errorMessage));
        } else {
            isLoading = false;
            isLoaded = false;
        }
    }

    /**
     * The isRegistered check avoids a second registration, which EventBus rejects. A registration
     * failure is only logged.
     */
    public void onAdOpened() {
        isShowing = true;

        if (listener != null) {
            listener.onAdOpened(this);
        }

        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            LogTool.e(TAG, e.getMessage());
        }
    }

    /**
     * Unlike a failed show(), this neither resets nor releases the ad, and isLoading keeps its
     * value.
     */
    public void onAdOpenFailed() {
        isShowing = false;
        isLoaded = false;

        if (listener != null) {
            listener.onAdOpenFailed(this);
        }
    }

    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    public void onAdRewarded() {
        if (listener != null) {
            listener.onAdRewarded(this);
        }
    }

    /**
     * The isShowing guard lets the close from the subclass and the delayed close after an activity
     * resume produce at most one listener call. The bus subscription ends here.
     */
    public void onAdClosed() {
        if (isShowing) {
            isShowing = false;
            if (listener != null) {
                listener.onAdClosed(this);
            }

            try {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
            } catch (Exception e) {
                LogTool.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Only a resume of the activity held by AdManager counts. The 1000 ms delay means that if the
     * subclass reports the close within that time, this onAdClosed call does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResumed(ActivityResumedMessage message) {
        if (message.getActivity() == AdManager.getInstance().getActivity()) {
            LogTool.e(TAG, "activity: " + message.getActivity().getClass().getName() + " resumed. handle onAdClosed callback after 1000ms delay.");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAdClosed();
                }
            }, 1000);
        }
    }

    @Override
    public int compareTo(@NonNull AdInstance adInstance) {
        if (adunit.ecpm - adInstance.adunit.ecpm < 0) {
            return 1;
        } else if (adunit.ecpm - adInstance.adunit.ecpm > 0) {
            return -1;
        }

        return adunit.partner.compareTo(adInstance.adunit.partner);
    }

    @NonNull
    @Override
    public String toString() {
        return "AdInstance{" +
                "adunit=" + adunit +
                ", loadedTime=" + FormatTool.formatDate(loadedTime) +
                '}';
    }
}
