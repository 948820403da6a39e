// Stand-in for the ByteDance CN full-screen video ad (com.bytedance.sdk.openadsdk.TTFullScreenVideoAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays on the main looper for PLAY_MILLIS, then closes. A code id containing "fail_show" never
 * opens (see TTAdNative).
 */
public class TTFullScreenVideoAd {
    static final long PLAY_MILLIS = 1000;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdSlot adSlot;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        mainHandler.post(() -> {
            if (adSlot.codeId.contains("fail_show")) {
                return;
            }
            listener.onAdShow();
            mainHandler.postDelayed(() -> {
                listener.onVideoComplete();
                listener.onAdClose();
            }, PLAY_MILLIS);
        });
    }
}
