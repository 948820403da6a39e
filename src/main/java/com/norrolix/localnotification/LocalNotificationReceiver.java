/*
 * Turns an alarm broadcast from LocalNotification into a posted notification. It reads the text,
 * title and index extras and builds a notification on the local channel; tapping it reopens Main
 * with the texts in a "notification" bundle. Sound and vibration depend on the hour, and the index
 * is the notification ID. Any exception is caught and logged through MyLog.
 */
package com.norrolix.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.norrolix.log.MyLog;
import com.prirovik.yummy.Main;
import com.prirovik.yummy.R;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG="LocalNotificationReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        try {
            String alertBody = intent.getStringExtra("alertText");
            String alertTitle = intent.getStringExtra("alertAction");
            // A value of -1 marks a missing index; such a broadcast builds a notification but
            // never posts it.
            int index = intent.getIntExtra("badgeNumber", -1);

            int icon = R.drawable.notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.local_channel_id))
                    .setSmallIcon(icon)
                    .setContentTitle(alertTitle)
                    .setContentText(alertBody)
                    .setAutoCancel(true);

            Intent notificationIntent = new Intent(context, Main.class);
            Bundle bundle = new Bundle();
            bundle.putString("alertTitle", alertTitle);
            bundle.putString("alertBody", alertBody);
            bundle.putString("alertType", "local");
            notificationIntent.putExtra("notification", bundle);
            // With SINGLE_TOP and CLEAR_TOP, an existing Main in the task is brought forward with
            // the activities above it closed, and it receives the new intent instead of a second
            // instance being created.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The index is the request code too, so each notification keeps its own title and body.
            builder.setContentIntent(PendingIntent.getActivity(context, index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Notification notification = builder.build();

            Calendar currentDate = Calendar.getInstance();
            currentDate.setTimeInMillis(System.currentTimeMillis());
            int hourOfDay = currentDate.get(Calendar.HOUR_OF_DAY);

            // Sound and vibration only during daytime hours
            if(hourOfDay <= 22 && hourOfDay >= 7) {
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Using the index as the notification ID means a later alarm with the same index
            // replaces the notification already shown.
            if (index >= 0) {
                notificationManager.notify(index, notification);
            }
            MyLog.i(TAG, "LocalNotificationReceiver::onReceive End.");
        } catch (Exception e) {
            MyLog.e(TAG, "LocalNotificationReceiver::onReceive catch exception -- " + e.toString());
        }
    }
}
