/*
 * Static entry points that repeat the null-activity check with their own log message and then
 * delegate to NotchTool, so a null activity never reaches NotchTool's own check.
 */
package com.velsavan.core.wrapper;

import android.app.Activity;

import com.velsavan.core.LogTool;
import com.velsavan.core.NotchTool;

public class UnityWrapper {

    public static boolean hasNotchScreen(final Activity activity) {
        if (activity == null) {
            LogTool.e("Invoke hasNotchScreen failed with empty activity.");
            return false;
        }
        return NotchTool.hasNotchScreen(activity);
    }

    public static int getNotchHeight(final Activity activity) {
        if (activity == null) {
            LogTool.e("Invoke getNotchHeight failed with empty activity.");
            return 0;
        }

        return NotchTool.getNotchHeight(activity);
    }
}
