// Stands in for the push SDK's PushSettingManager: takes settings from the server into the push settings
// (PushSetting's SharedPreferences, each under the server's key).
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.pushmanager.setting.PushSetting;

public class PushSettingManager {

    private static final PushSettingManager INSTANCE = new PushSettingManager();

    public static PushSettingManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(PushSetting.PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    public void notifyAllowOffAlive(Context context, boolean allow) {
        edit(context).putBoolean("allow_off_alive", allow).apply();
    }

    public void notifyWakeupBlackListPackages(Context context, String packages) {
        edit(context).putString("wakeup_black_list_package", packages).apply();
    }

    public void notifyAllowPushDaemonMonitor(Context context, boolean allow) {
        edit(context).putBoolean("allow_push_daemon_monitor", allow).apply();
    }

    public void notifyAllowPushJobService(Context context, boolean allow) {
        edit(context).putBoolean("allow_push_job_service", allow).apply();
    }

    public void notifyShutPushOnStopService(Context context, boolean shut) {
        edit(context).putBoolean("shut_push_on_stop_service", shut).apply();
    }

    public void notifyAllowSettingsNotifyEnable(Context context, boolean allow) {
        edit(context).putBoolean("allow_settings_notify_enable", allow).apply();
    }
}
