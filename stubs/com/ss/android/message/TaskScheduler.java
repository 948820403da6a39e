// Stands in for the push SDK's TaskScheduler: runs tasks later, on the main looper.
package com.ss.android.message;

import android.os.Handler;
import android.os.Looper;

public class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void scheduleDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
