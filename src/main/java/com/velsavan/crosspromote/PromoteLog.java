/*
 * Thin wrappers over android.util.Log, one per level, passing the caller's tag and message through
 * unchanged. No level filter is applied.
 */
package com.velsavan.crosspromote;

import android.util.Log;

/**
 * 交叉推广的日志工具
 */
public class PromoteLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
