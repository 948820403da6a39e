/*
 * Tracks how many activities are started, to tell when the app moves between foreground and
 * background, and posts resume and destroy events to the default EventBus. Starts and stops adjust
 * a shared counter; when a stop brings it to zero the app is marked as in the background. Each
 * transition is logged.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.message.ActivityResumedMessage;

import org.greenrobot.eventbus.EventBus;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Incremented on start and decremented on stop; for example, after two starts and one stop it
     * is 1, so the app is still in the foreground.
     */
    private int startedActivityCount = 0;
    /**
     * Begins as true, so the app counts as foreground before any activity has started.
     */
    private boolean inForeground = true;

    @Override
    public void onActivityStarted(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityStarted");
        startedActivityCount++;
        if (!inForeground) {
            inForeground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityResumed");
        // Subscribers on the default EventBus receive the resumed activity inside the message.
        EventBus.getDefault().post(new ActivityResumedMessage(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityStopped");
        startedActivityCount--;
        // Goes to background only when the count reaches zero or lower; a later onActivityStarted
        // sets the flag back to true.
        if (!hasStartedActivities()) {
            inForeground = false;
            LogTool.e("ZAD:Lifecycle ->", "App was in background.");
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + "onActivityDestroyed");
        // Destruction is posted to subscribers but does not change the counter, which only tracks
        // start and stop.
        EventBus.getDefault().post(new ActivityDestroyedMessage(activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    private boolean hasStartedActivities() {
        return startedActivityCount > 0;
    }
}
