/*
 * The entry point Unity uses to start AdManager; the shared ad calls come from WrapperBase. Both
 * init overloads store the activity first. Then, on its UI thread, they initialize AdManager with
 * a CNAdManagerCustomizer and register the interstitial, rewarded video and banner relays, in that
 * order. The overload without an id passes null as udid.
 */
package com.velsavan.wrapper;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.cn.CNAdManagerCustomizer;
import com.velsavan.ad.common.LogTool;

/**
 * Unity3d wrapper to AdManager
 */
public class UnityWrapper extends WrapperBase {

    private static final String logTag = "ZAD:" + UnityWrapper.class.getSimpleName();

    public static void init(final Activity activity, final boolean isProduction,
                            final AdListener interlistener,
                            final AdListener rewardedlistener,
                            final AdBannerListener bannerListener) {
        init(activity, isProduction, null, interlistener, rewardedlistener, bannerListener);
    }

    public static void init(final Activity activity, final boolean isProduction, final String udid,
                            final AdListener interlistener,
                            final AdListener rewardedlistener,
                            final AdBannerListener bannerListener) {
        LogTool.e(logTag, "UnityWrapper init AdManager");
        // The activity is stored before init runs, so WrapperBase accepts calls at once. Their
        // posted tasks run on the UI thread after the init task.
        setGameActivity(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.getInstance().init(activity, isProduction, udid, new CNAdManagerCustomizer());
                } catch (Exception ex) {
                    LogTool.e(logTag, "UnityWrapper init, AdManager init failed with error: " + ex.getMessage());
                }

                setupAdManagerInterListener(interlistener);
                setupAdManagerRewardedVideoListener(rewardedlistener);
                setupAdManagerBannerListener(bannerListener);
            }
        });
    }
}
