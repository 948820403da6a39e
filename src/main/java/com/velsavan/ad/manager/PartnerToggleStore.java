/*
 * Stores per-partner on/off flags in SharedPreferences under "APB_"-prefixed keys, defaulting to
 * enabled. In production builds, isPartnerEnabled ignores the stored flags.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;

public class PartnerToggleStore {
    private SharedPreferences prefs;
    private final String prefix = "APB_";

    public PartnerToggleStore(SharedPreferences prefs){
        this.prefs = prefs;
    }

    private String keyFor(String name){
        return prefix+name;
    }

    public boolean isPartnerEnabled(String name){
        // Production builds always treat partners as enabled
        return (AdManager.isProduction())?true:readFlag(name);
    }

    public boolean readFlag(String name){
        return prefs.getBoolean(keyFor(name),true);
    }

    /**
     * Reads with the same default of true, so the first toggle of an unset partner stores false.
     */
    public void toggle(String name){
        String key = keyFor(name);
        boolean oldVal = prefs.getBoolean(key,true);
        prefs.edit().putBoolean(key,!oldVal).commit();
    }
}
