/*
 * Base for debug ad tests run in sequence: run stores the callback and calls execute, and
 * notifyFinished posts a finished TestEvent on the default EventBus before handing control back
 * through that callback.
 */
package com.velsavan.ad.ui.base;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class AdTest {
    public interface TestCallback {
        void onTestFinished(AdTest test);
    }

    TestCallback callback;

    protected void notifyStarted(String name) {
        EventBus.getDefault().post(new TestEvent(TestEvent.TestEventType.TestStarted, name));
    }
    protected void notifyFinished(String name, boolean passed, String message) {
        EventBus.getDefault().post(new TestEvent(TestEvent.TestEventType.TestFinished, name, passed, message));
        if (callback != null) {
            callback.onTestFinished(this);
        }
    }

    public abstract void execute();
    public void run(TestCallback callback) {
        this.callback = callback;
        execute();
    }

    /**
     * Takes the head out of the list, so the list empties as tests run; a null or empty list gives
     * null, which callers treat as the end.
     */
    protected static AdTest pollNext(List<AdTest> tests) {
        if (tests == null || tests.size() == 0) {
            return null;
        } else {
            AdTest test = tests.get(0);
            tests.remove(0);
            return test;
        }
    }
}
