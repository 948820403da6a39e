/*
 * Static notch helpers: the two queries guard against a null activity by logging and returning
 * false or 0, and otherwise hand off to the NotchUtils helper, while showNotchActivity launches
 * ZenCoreNotchActivity.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;

import com.gyf.immersionbar.NotchUtils;
import com.velsavan.core.ui.ZenCoreNotchActivity;

public class NotchTool {
    public static boolean hasNotchScreen(final Activity activity) {
        if (activity == null) {
            LogTool.e("Try to detect hasNotchScreen failed with empty activity.");
            return false;
        }
        return NotchUtils.hasNotchScreen(activity);
    }

    public static int getNotchHeight(final Activity activity) {
        if (activity == null) {
            LogTool.e("Try to getNotchHeight failed with empty activity.");
            return 0;
        }

        return NotchUtils.getNotchHeight(activity);
    }

    public static void showNotchActivity(final Activity activity) {
        // The launch is posted through runOnUiThread, so it can be called from any thread; when
        // already on the UI thread it runs immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ZenCoreNotchActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
