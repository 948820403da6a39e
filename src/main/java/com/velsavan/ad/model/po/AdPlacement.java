/*
 * Configuration of one ad slot, converted to and from JSON with Gson. Placement.create turns it
 * into a runtime Placement, which needs a non-empty adunitGroup map.
 */
package com.velsavan.ad.model.po;

import com.google.gson.Gson;

import java.util.Map;

public class AdPlacement {

    public String slot;
    public String alternate;
    public int maxCacheCount;
    /**
     * Keyed by group name; Placement copies each key into the group's name field when it builds
     * the instance groups.
     */
    public Map<String, AdunitGroup> adunitGroup;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static AdPlacement fromJSON(String json) {
        Gson gson = new Gson();
        // Gson maps JSON keys to the public field names; malformed JSON throws a
        // JsonSyntaxException instead of returning a partial object.
        return gson.fromJson(json, AdPlacement.class);
    }

    @Override
    public String toString() {
        return "AdPlacement{" +
                "slot='" + slot + '\'' +
                ", alternate='" + alternate + '\'' +
                ", isDefault='" + ("default".equals(slot)) + '\'' +
                ", maxCacheCount='" + maxCacheCount + '\'' +
                ", adunitGroupMap=" + adunitGroup +
                '}';
    }
}
