package com.velsavan.ad.message;

import android.app.Activity;

/**
 * Posted by ActivityLifecycleTracker when an activity is destroyed.
 */
public class ActivityDestroyedMessage {
    private Activity activity;

    public ActivityDestroyedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
