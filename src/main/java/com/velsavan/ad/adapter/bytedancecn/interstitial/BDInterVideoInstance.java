/*
 * Loads and shows a full-screen video interstitial through the ByteDance ad SDK and turns its
 * callbacks into the InterInstance events. cacheImpl builds an AdSlot that matches the current
 * activity orientation and starts an asynchronous load. The loaded ad object is stored as soon as
 * it arrives, but load success is reported only later, once the video is cached. showImpl
 * dereferences the stored ad, so callers must check isReady first. The lazily created TTAdNative
 * here is static and is also used by the rewarded-video adapter.
 */
package com.velsavan.ad.adapter.bytedancecn.interstitial;

import android.content.res.Configuration;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class BDInterVideoInstance extends InterInstance {
    /**
     * Set when the SDK hands over a loaded ad and cleared by releaseAd; null means there is
     * nothing to show.
     */
    private        TTFullScreenVideoAd interstitialAd = null;
    /**
     * One loader per process, shared by both ByteDance ad formats.
     */
    private static TTAdNative          ttAdNative     = null;

    /**
     * Built on first call from the application context of AdManager's current activity, so that
     * activity must already be set; later calls return the same object.
     */
    public static TTAdNative getTTAdNative() {
        if (ttAdNative == null) {
            ttAdNative = TTAdSdk.getAdManager().createAdNative(AdManager.getInstance().getActivity().getApplicationContext());
        }
        return ttAdNative;
    }

    public BDInterVideoInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        super(adunit, listener, group);
    }

    @Override
    public boolean cacheImpl() {
        Configuration mConfiguration = AdManager.getInstance().getActivity().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向

        // 横屏请求横向视频(2)，否则请求竖向视频(1)
        ori = ori == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adunit.id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(ori)
                .build();

        //请求广告
        getTTAdNative().loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The code and message are joined with a colon, e.g. code 5 with "timeout" gives
                // "5:timeout".
                String errorMsg = Integer.toString(code) + ":" + message;
                BDInterVideoInstance.this.onAdLoadFailed(errorMsg);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Stored before the video is cached, so this field alone does not mean the ad is
                // playable; isReady also needs the base readiness, which follows onAdLoadSucceed.
                interstitialAd = ad;
                interstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        onAdOpened();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        onAdClosed();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                // The base-class onAdLoadSucceed is reached through the outer instance from inside
                // the anonymous listener, and only after the video file is cached.
                BDInterVideoInstance.super.onAdLoadSucceed();
                LogTool.e("ZAD:", "Bytedance Inter cached.");
            }
        });

        return true;
    }

    @Override
    public boolean isReady() {
        // Both conditions must hold: an ad object from the SDK and the base class's own ready
        // state.
        return interstitialAd != null && super.isReady();
    }

    @Override
    protected boolean showImpl() {
        // The flag is set before the SDK call so it is already true if onAdShow fires during it;
        // the method returns true whenever the call does not throw.
        isShowing = true;
        interstitialAd.showFullScreenVideoAd(AdManager.getInstance().getActivity());
        return isShowing;
    }

    @Override
    public void releaseAd() {
        // Only the reference is dropped; the shared static loader is kept for the next load.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
