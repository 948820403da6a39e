// Stands in for the push SDK's PushExecutors: the executor that push work runs on.
package com.bytedance.common.push.utility.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushExecutors {

    /** One worker thread, so push work runs in the order it was submitted, one job at a time. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "push-executor");
        thread.setDaemon(true);
        return thread;
    });

    public static void submitRunnable(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
