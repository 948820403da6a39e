package com.velsavan.core;

import android.util.Log;

/**
 * Error-level logging for the core helpers. Callers that need a production switch (such as the
 * social LogTool) check it themselves before forwarding here.
 */
public class LogTool {
    private static final String TAG = "ZCORE:";

    public static void e(String detail) {
        e(TAG, detail);
    }

    /**
     * A null tag or detail is dropped, since Log rejects a null message.
     */
    public static void e(String tag, String detail) {
        if (tag == null || detail == null) return;

        Log.e(tag, detail);
    }
}
