/*
 * Builds one analytics event as a name plus a JSON property object and hands it to a sink shared
 * by the whole process. Callers chain put calls and finish with send. If no sink has been set,
 * send does nothing.
 */
package com.velsavan.ad.bi;

import com.google.gson.JsonObject;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;

public class BiEvent {
    /**
     * Static, so one setSink call routes the events of every BiEvent instance; events sent before
     * it is set are dropped.
     */
    private static EventSink sink;

    public static void setSink(EventSink newSink) {
        sink = newSink;
    }

    public BiEvent(String eventName) {
        this.eventName = eventName;
        properties = new JsonObject();
    }

    String eventName;
    JsonObject properties;

    /**
     * A null adunit only logs an error and adds nothing, and the chain can go on.
     */
    public BiEvent setAdUnit(Adunit adunit) {
        if (adunit == null) {
            LogTool.e("ZAD:", "setAdUnit failed, adunit is null");
            return this;
        }

        try {
            this.put("partner", adunit.partner);
            this.put("adunit", adunit.id);
            this.put("isBidding", adunit.isBidding);
            this.put("ecpm", adunit.ecpm);
            this.put("isSmartSeg", adunit.isSmartSeg);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }
        return this;
    }

    public BiEvent put(String key, boolean value) {
        properties.addProperty(key, value);
        return this;
    }

    public BiEvent put(String key, int value) {
        properties.addProperty(key, value);
        return this;
    }

    public BiEvent put(String key, float value) {
        properties.addProperty(key, value);
        return this;
    }

    public BiEvent put(String key, double value) {
        properties.addProperty(key, value);
        return this;
    }

    /**
     * Null and empty strings are skipped, so the key is left out of the event rather than stored
     * as an empty value.
     */
    public BiEvent put(String key, String value) {
        try {
            if (value == null)
                return this;

            if (value.length() > 0)
                properties.addProperty(key, value);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }

        return this;
    }

    public BiEvent put(String key, JsonObject value) {
        properties.add(key, value);
        return this;
    }

    /**
     * Produces an object keyed by position: two instances give {"index_0": {...}, "index_1":
     * {...}}, each with the adunit's partner, id, bidding flag and ecpm.
     */
    public BiEvent putInstances(String key, AdInstance[] instances) {
        try {
            JsonObject instance_array_obj = new JsonObject();
            for (int i = 0; i < instances.length; i++) {
                Adunit adunit = instances[i].adunit;
                JsonObject adunit_obj = new JsonObject();
                adunit_obj.addProperty("partner", adunit.partner);
                adunit_obj.addProperty("adunit", adunit.id);
                adunit_obj.addProperty("isBidding", adunit.isBidding);
                adunit_obj.addProperty("ecpm", adunit.ecpm);
                instance_array_obj.add("index_" + i, adunit_obj);
            }
            // The object is added only after the loop has finished, so a null array, instance or
            // adunit throws before this point and the key is left out completely, never partly
            // filled.
            properties.add(key, instance_array_obj);
        } catch (Exception e){
            LogTool.e("ZAD:", e.getMessage());

        }
        return this;
    }

    /**
     * The sink gets the live properties object, not a copy.
     */
    public void send() {
        if (sink != null)
            sink.send(this.eventName, this.properties);
    }
}
