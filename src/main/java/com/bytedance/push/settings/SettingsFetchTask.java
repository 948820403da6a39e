/*
 * Periodically fetches remote push settings and applies them. Each run submits a background GET
 * with the common parameters appended and parses the JSON reply. When its message is "success", it
 * passes the flags in data.settings to PushSettingManager and PushSetting and saves the next query
 * interval. run then reschedules itself using the stored interval, which defaults to two hours.
 * This happens right after submission, so the delay comes from an interval saved by an earlier
 * fetch, not by the one just submitted.
 */
package com.bytedance.push.settings;

import android.app.Application;

import com.bytedance.common.push.utility.NetworkClient;
import com.bytedance.common.push.utility.thread.PushExecutors;
import com.ss.android.message.AppContextHolder;
import com.ss.android.message.util.UrlUtils;
import com.ss.android.pushmanager.app.PushConfigManager;
import com.ss.android.pushmanager.client.PushSettingManager;
import com.ss.android.pushmanager.setting.PushSetting;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SettingsFetchTask implements Runnable{

    private String requestSettings() {
        String url = "https://api.example/service/settings/v3/?caller_name=push";
        Map<String, String> commonParams = PushConfigManager.getConfiguration().getCommonParams();
        url = UrlUtils.addParams(url, commonParams);
        // A failed request leaves the empty string, and parsing that in run throws, so nothing is
        // applied on network errors.
        String result = "";
        try {
            result = NetworkClient.getDefault().get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void run() {
        PushExecutors.submitRunnable(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Any exception from the request, the JSON parsing or the setters is caught
                    // below, so a bad fetch never stops the rescheduling that follows.
                    result = requestSettings();
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    if ("success".equals(message)) {
                        JSONObject datas = jsonObject.optJSONObject("data");
                        // A missing data or settings object ends the run quietly, leaving all
                        // current settings unchanged.
                        if (datas == null) return;
                        JSONObject settingsObjects = datas.optJSONObject("settings");
                        if (settingsObjects == null) return;
                        Application context = AppContextHolder.getApplication();

                        // Each flag falls back to its default when its key is absent:
                        // allow_off_alive defaults to false, and the other booleans default to
                        // true.
                        PushSettingManager.getInstance().notifyAllowOffAlive(context, settingsObjects.optBoolean("allow_off_alive", false));
                        PushSettingManager.getInstance().notifyWakeupBlackListPackages(context, settingsObjects.optString("wakeup_black_list_package", ""));
                        PushSettingManager.getInstance().notifyAllowPushDaemonMonitor(context, settingsObjects.optBoolean("allow_push_daemon_monitor", true));
                        PushSettingManager.getInstance().notifyAllowPushJobService(context, settingsObjects.optBoolean("allow_push_job_service", true));
                        PushSettingManager.getInstance().notifyShutPushOnStopService(context, settingsObjects.optBoolean("shut_push_on_stop_service", true));
                        PushSettingManager.getInstance().notifyAllowSettingsNotifyEnable(context, settingsObjects.optBoolean("allow_settings_notify_enable", true));

                        PushSetting.getInstance().setIsUseStartForegroundNotification(
                                settingsObjects.optBoolean("is_use_start_foreground_notification", true));

                        Map map = new HashMap<>();
                        // The default is TimeUnit.HOURS.toMillis(2), which is 7,200,000 ms. The
                        // value is read back as interval_query_settings when scheduling the next
                        // run.
                        long interval = settingsObjects.optLong("interval_query_settings", TimeUnit.HOURS.toMillis(2));
                        map.put("interval_query_settings", interval);
                        PushSetting.getInstance().saveMapToProvider(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Run again after the stored query interval
        com.ss.android.message.TaskScheduler.getInstance().scheduleDelayed(this, PushSetting.getInstance().getProviderLong(
                "interval_query_settings",
                TimeUnit.HOURS.toMillis(2)));
    }
}
