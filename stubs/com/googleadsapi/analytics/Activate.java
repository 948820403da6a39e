// Stand-in for the install-activation analytics the ad SDK starts (com.googleadsapi.analytics.Activate).
package com.googleadsapi.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Activate {
    /**
     * Keeps the time of the install's first activation; no service is reported to.
     */
    public static void Initialize(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("activate", Context.MODE_PRIVATE);
        if (!prefs.contains("first_open_time")) {
            prefs.edit().putLong("first_open_time", System.currentTimeMillis()).apply();
        }
    }
}
