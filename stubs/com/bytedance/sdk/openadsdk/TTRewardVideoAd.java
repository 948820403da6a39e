// Stand-in for the ByteDance CN rewarded video ad (com.bytedance.sdk.openadsdk.TTRewardVideoAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays on the main looper for PLAY_MILLIS, then verifies the slot's reward and closes. A code id
 * containing "fail_show" reports onVideoError and never opens; one containing "no_reward" closes
 * without onRewardVerify (see TTAdNative).
 */
public class TTRewardVideoAd {
    static final long PLAY_MILLIS = 1000;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        mainHandler.post(() -> {
            if (adSlot.codeId.contains("fail_show")) {
                listener.onVideoError();
                return;
            }
            listener.onAdShow();
            mainHandler.postDelayed(() -> {
                listener.onVideoComplete();
                if (!adSlot.codeId.contains("no_reward")) {
                    listener.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName);
                }
                listener.onAdClose();
            }, PLAY_MILLIS);
        });
    }
}
