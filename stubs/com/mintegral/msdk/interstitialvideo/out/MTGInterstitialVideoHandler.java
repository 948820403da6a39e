// Stand-in for the Mintegral interstitial video handler (com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler).
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Every answer is posted to the main looper, as the SDK calls back. The outcome follows from the
 * unit id, by substring:
 * <ul>
 * <li>"load_timeout": load() never answers.</li>
 * <li>"fail_load": load() answers onVideoLoadFail.</li>
 * <li>"fail_show": show() answers onShowFail. A show with no loaded ad fails the same way.</li>
 * </ul>
 * Any other id loads (onLoadSuccess, then onVideoLoadSuccess); a show uses up the loaded ad,
 * calls onAdShow and, PLAY_MILLIS later, onVideoComplete and onAdClose(true).
 */
public class MTGInterstitialVideoHandler {
    static final long PLAY_MILLIS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialVideoListener listener;
    private volatile boolean loaded;
    private boolean muted;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void playVideoMute(int mute) {
        muted = mute == 1;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loaded;
    }

    public void load() {
        if (unitId.contains("load_timeout")) {
            return;
        }
        mainHandler.post(() -> {
            if (unitId.contains("fail_load")) {
                listener.onVideoLoadFail("no fill for unit " + unitId);
                return;
            }
            loaded = true;
            listener.onLoadSuccess(unitId);
            listener.onVideoLoadSuccess(unitId);
        });
    }

    public void show() {
        mainHandler.post(() -> {
            if (!loaded || unitId.contains("fail_show")) {
                listener.onShowFail(loaded ? "show failed for unit " + unitId : "no ad loaded for unit " + unitId);
                return;
            }
            loaded = false;
            listener.onAdShow();
            mainHandler.postDelayed(() -> {
                listener.onVideoComplete(unitId);
                listener.onAdClose(true);
            }, PLAY_MILLIS);
        });
    }
}
