/*
 * Wraps android.util.Log so that every call is dropped unless setDebuggable(true) has been called.
 * The flag starts false and is shared by all callers.
 */
package com.norrolix.log;

import android.util.Log;

public class MyLog {
    static boolean sDebuggable = false;

    public static boolean Debuggable() {
        return sDebuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        // Logs the new value under the tag DebugInfo even when logging is being turned off,
        // because this call bypasses the flag.
        Log.i("DebugInfo", ""+debuggable);
        sDebuggable = debuggable;
    }

    public static void i(String tag, String msg) {
        if(sDebuggable)
            Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if(sDebuggable)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if(sDebuggable)
            Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if(sDebuggable)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if(sDebuggable)
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception ex) {
        if(sDebuggable)
            Log.e(tag, msg, ex);
    }
}
