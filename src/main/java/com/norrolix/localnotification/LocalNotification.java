/*
 * Schedules and cancels delayed local notifications for LocalNotificationReceiver.
 * scheduleNotification decodes native byte strings into Intent extras and sets a one-shot wake-up
 * alarm, and unscheduleNotification clears shown notifications and cancels alarms. Both methods
 * use the request code index + 1000, which is how cancellation finds earlier alarms.
 */
package com.norrolix.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norrolix.BaseMain;
import com.norrolix.log.MyLog;

import java.io.UnsupportedEncodingException;

public class LocalNotification {
    private static final String TAG = "LocalNotification";
    private static Activity mActivity = BaseMain.getInstance();

    /**
     * Decodes the bytes as UTF-8. The array must not be null, and the catch branch runs only if
     * the charset were unsupported.
     */
    public static String convertCStringToJniSafeString(byte[] cString) {
        try {
            return new String(cString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static void scheduleNotification(int time, byte[] alertBody, byte[] alertTitle, int index) {
        String alertBodyStr = convertCStringToJniSafeString(alertBody);
        String alertTitleStr = convertCStringToJniSafeString(alertTitle);

        MyLog.i(TAG, "scheduleNotification begin, timeFromNow=" + time + ", alertText=" + alertBodyStr + ", alertAction=" + alertTitleStr + ", badgeNumber=" + index);

        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, LocalNotificationReceiver.class);
        intent.putExtra("alertText", alertBodyStr);
        intent.putExtra("alertAction", alertTitleStr);
        intent.putExtra("badgeNumber", index);

        // Because of FLAG_UPDATE_CURRENT and the request code, scheduling the same index again
        // updates the extras, and AlarmManager.set then replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(mActivity, (index + 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is converted from seconds to milliseconds as a long so large delays don't
        // overflow int; for example, time = 60 fires one minute from now.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000L, pi);
    }

    public static void unscheduleNotification() {
        MyLog.i(TAG, "unScheduleNotification start");
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        AlarmManager alarmMgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, LocalNotificationReceiver.class);

        // This covers request codes 1000–1031, so only alarms scheduled with index 0 to 31 are
        // cancelled.
        for (int i = 0; i < 32; ++i) {
            alarmMgr.cancel(PendingIntent.getBroadcast(mActivity, (i + 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

}
