// Stand-in for ByteDance AppLog (com.bytedance.applog.AppLog), the analytics SDK MainApplication starts.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Sends nothing anywhere. init refuses a config without app id, as MainApplication expects init
 * may fail, and logs the config when logging is on.
 */
public class AppLog {
    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig config) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            throw new IllegalArgumentException("AppLog init needs an app id");
        }
        if (enableLog) {
            Log.d("AppLog", "init appId=" + config.appId + " channel=" + config.channel
                    + " uriConfig=" + config.uriConfig + " enablePlay=" + config.enablePlay);
        }
    }
}
