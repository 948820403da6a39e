// Stand-in for the ByteDance CN ad loader (com.bytedance.sdk.openadsdk.TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Every answer is posted to the main looper, as the SDK calls back. The outcome follows from the
 * AdSlot's code id (the ad unit id), by substring:
 * <ul>
 * <li>"load_timeout": the load never answers.</li>
 * <li>"fail_load": the load answers onError(ERROR_NO_AD, message).</li>
 * <li>"fail_show": the show never opens (no onAdShow, no onAdClose; a rewarded video reports
 * onVideoError). These listeners have no show-failure callback.</li>
 * <li>"no_reward": a rewarded video plays and closes without onRewardVerify.</li>
 * </ul>
 * Any other id loads (onXxxAdLoad, then onXxxCached); a show calls onAdShow and, PLAY_MILLIS
 * later, onVideoComplete, onRewardVerify (rewarded video) and onAdClose.
 */
public class TTAdNative {
    public static final int ERROR_NO_AD = 20001;

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        if (adSlot.codeId.contains("load_timeout")) {
            return;
        }
        mainHandler.post(() -> {
            if (adSlot.codeId.contains("fail_load")) {
                listener.onError(ERROR_NO_AD, "no ad for code id " + adSlot.codeId);
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(adSlot));
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        if (adSlot.codeId.contains("load_timeout")) {
            return;
        }
        mainHandler.post(() -> {
            if (adSlot.codeId.contains("fail_load")) {
                listener.onError(ERROR_NO_AD, "no ad for code id " + adSlot.codeId);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            listener.onRewardVideoCached();
        });
    }
}
