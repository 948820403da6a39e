// Stand-in for the ByteDance CN ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Holds the one ad manager of the process; init only logs its config when debug is set. Loads
 * and shows are answered by TTAdNative and the ad objects; their fail rules are in TTAdNative.
 */
public class TTAdSdk {
    static final String VERSION = "0.0.0-standin";

    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig adConfig) {
        if (adConfig.debug) {
            Log.d("TTAdSdk", "init appId=" + adConfig.appId + " appName=" + adConfig.appName);
        }
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
