/*
 * Loads and shows a ByteDance rewarded video and maps its callbacks to RVInstance events. Loading
 * goes through the static TTAdNative kept in BDInterVideoInstance, so whichever ByteDance format
 * loads first creates it. The flow matches the interstitial: the ad object is stored when it
 * arrives and wired to an interaction listener, and load success is reported once the video is
 * cached. A reward is reported only when the SDK verifies it. The close event is sent 300 ms after
 * the SDK's close callback.
 */
package com.velsavan.ad.adapter.bytedancecn.rewardedvideo;

import android.content.res.Configuration;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.interstitial.BDInterVideoInstance;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class BDRVInstance extends RVInstance {

    /**
     * Non-null once the SDK has delivered an ad; showImpl depends on this, so callers must check
     * isReady first.
     */
    private TTRewardVideoAd rewardedVideoAd = null;

    public BDRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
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
                .setRewardName("Reward") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID(AdManager.getInstance().getUserId()) //用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(ori)
                .build();

        //请求广告
        BDInterVideoInstance.getTTAdNative().loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The code and message are joined with a colon, e.g. code 5 with "timeout" gives
                // "5:timeout".
                String errorMsg = Integer.toString(code) + ":" + message;
                BDRVInstance.this.onAdLoadFailed(errorMsg);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Stored before caching finishes; readiness still waits for the base class, which
                // follows onAdLoadSucceed in onRewardVideoCached.
                rewardedVideoAd = ad;
                rewardedVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        onAdOpened();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        LogTool.e("ZAD:", "Bytedance RV onAdClose, wait 300ms then notify adclose");
                        // The no-argument Handler binds to the calling thread's Looper, so this
                        // callback must arrive on a thread that has one. onAdClosed then runs 300
                        // ms later on that thread. A reward verification delivered on the same
                        // thread within that window is reported before the close.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAdClosed();
                            }
                        }, 300);
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        LogTool.e("ZAD:", "Bytedance RV onVideoError.");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        LogTool.e("ZAD:", "Bytedance RV onRewardVerify, verified:" + rewardVerify + " code: " + rewardAmount + " message: " + rewardName);
                        // The reward is granted only when the network verified it.
                        if (rewardVerify) {
                            onAdRewarded();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });

            }

            @Override
            public void onRewardVideoCached() {
                // The base-class onAdLoadSucceed is called explicitly from inside the anonymous
                // listener, and only once the video is cached.
                BDRVInstance.super.onAdLoadSucceed();
                LogTool.e("ZAD:", "Bytedance RV cached.");
            }
        });

        return true;
    }

    @Override
    public boolean isReady() {
        // Requires both a delivered ad and the base class's ready state.
        return rewardedVideoAd != null && super.isReady();
    }

    @Override
    protected boolean showImpl() {
        // The flag is raised before the SDK call so that onAdShow sees it set; the method returns
        // true unless the call throws.
        isShowing = true;
        rewardedVideoAd.showRewardVideoAd(AdManager.getInstance().getActivity());
        return isShowing;
    }

    @Override
    public void releaseAd() {
        // Dropping the reference is enough, because isReady then reports false until a new ad is
        // loaded.
        rewardedVideoAd = null;
    }
}
