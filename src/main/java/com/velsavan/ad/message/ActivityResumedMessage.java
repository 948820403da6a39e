package com.velsavan.ad.message;

import android.app.Activity;

/**
 * Posted by ActivityLifecycleTracker when an activity resumes.
 */
public class ActivityResumedMessage {
    private Activity activity;

    public ActivityResumedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
