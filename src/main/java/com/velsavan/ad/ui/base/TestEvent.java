/*
 * Event posted on the EventBus when a test starts or finishes; the two-argument constructor, used
 * for starts, leaves passed false and message null, while finish events carry both.
 */
package com.velsavan.ad.ui.base;

public class TestEvent {
    public enum TestEventType {

        TestStarted,
        TestFinished
    };

    TestEventType type;

    String name;

    boolean passed;
    String message;

    public TestEvent(TestEventType type, String name) {
        this.type = type;
        this.name = name;
    }

    public TestEvent(TestEventType type, String name, boolean passed, String message) {
        this.type = type;
        this.name = name;
        this.passed = passed;
        this.message = message;
    }

    public TestEventType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPassed() {
        return passed;
    }
}
