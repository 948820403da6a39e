// Stand-in for com.umeng.commonsdk.UMConfigure of the Umeng common SDK (not served). It records
// whether the SDK was started and whether its log is on; the share stand-ins read both.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static boolean logEnabled = false;
    private static boolean initialized = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Starts the SDK for the given context and app key. The key, channel, device type and push
     * secret are only logged.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = context != null;
        log("init " + (initialized ? "done" : "failed, no context") + ", app key " + appKey + ", device type " + deviceType);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void log(String msg) {
        if (logEnabled) {
            Log.i("UMConfigure", msg);
        }
    }
}
