/*
 * Receives a finished analytics event's name and properties; BiEvent.send delivers to it.
 */
package com.velsavan.ad.bi;

import com.google.gson.JsonObject;

public interface EventSink {
    void send(String eventName, JsonObject properties);
}
