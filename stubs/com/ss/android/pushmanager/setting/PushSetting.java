// Stands in for the push SDK's PushSetting: the push settings, kept in the app's SharedPreferences.
package com.ss.android.pushmanager.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.message.AppContextHolder;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSetting {

    /** The SharedPreferences file that holds the push settings (PushSettingManager writes here too). */
    public static final String PREFS_NAME = "push_settings";

    private static final String KEY_ALIAS = "alias";
    private static final String KEY_SSIDS = "ssids";
    private static final String KEY_USE_START_FOREGROUND_NOTIFICATION = "is_use_start_foreground_notification";

    private static final PushSetting INSTANCE = new PushSetting();

    public static PushSetting getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAlias() {
        return prefs().getString(KEY_ALIAS, null);
    }

    public void setAlias(String alias) {
        prefs().edit().putString(KEY_ALIAS, alias).apply();
    }

    /** Keeps the device's ids (device id under PushCommonConstants.KEY_DEVICE_ID, ...). */
    public void saveSSIDs(Map<String, String> ids) {
        prefs().edit().putString(KEY_SSIDS, new JSONObject(ids).toString()).apply();
    }

    /** Puts the kept ids into the map. */
    public void getSSIDs(Map<String, String> ids) {
        String saved = prefs().getString(KEY_SSIDS, null);
        if (saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ids.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setIsUseStartForegroundNotification(boolean use) {
        prefs().edit().putBoolean(KEY_USE_START_FOREGROUND_NOTIFICATION, use).apply();
    }

    /** Saves each value under its key: numbers as long, booleans as boolean, anything else as its text. */
    public void saveMapToProvider(Map<String, ?> map) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Number) {
                editor.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        editor.apply();
    }

    public long getProviderLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }
}
