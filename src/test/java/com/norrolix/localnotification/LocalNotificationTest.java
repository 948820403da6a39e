/*
 * Robolectric tests for LocalNotification, which schedules alarms through AlarmManager, and for
 * LocalNotificationReceiver, which posts a notification when an alarm fires. The tests check three
 * paths: scheduling and cancelling, silencing at night, and a tap on a notification handing its
 * text back to Main as setUrlParameters JSON. clockAt sets the wall clock that the quiet-hours
 * check and the alarm times are based on.
 */
package com.norrolix.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.prirovik.yummy.Main;
import com.prirovik.yummy.R;

import org.cocos2dx.lib.EngineLog;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * A mask for checking only the sound and vibration bits of Notification.defaults.
     */
    private static final int SOUND_AND_VIBRATION = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

    /** Sets the clock to that hour of a day in 2030 (local time) and returns the time. */
    private static long clockAt(int day, int hour) {
        Calendar time = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the returned time is exact to the
        // minute.
        time.clear();
        time.set(2030, Calendar.JANUARY, day, hour, 30);
        SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
        return time.getTimeInMillis();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void scheduledNotificationIsPostedWhenTheAlarmFiresAndUnscheduleCancels() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        long now = clockAt(1, 12);
        LocalNotification.scheduleNotification(60, utf8("Come back"), utf8("Yummy"), 3);
        // A second schedule with the same index 3 replaces the first: one alarm remains, due at
        // now + 3600 s.
        LocalNotification.scheduleNotification(3600, utf8("Lives are full"), utf8("Yummy!"), 3);

        List<ScheduledAlarm> alarms = shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 3_600_000L, alarm.triggerAtTime);
        // The request code is 1000 plus the index: 1000 + 3 = 1003.
        assertEquals(1003, shadowOf(alarm.operation).getRequestCode());

        alarm.operation.send();
        // Sending the PendingIntent broadcasts to the receiver; the idle lets it post the
        // notification under id 3.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals("Yummy!", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lives are full", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(main.getString(R.string.local_channel_id), posted.getChannelId());
        assertEquals(SOUND_AND_VIBRATION, posted.defaults & SOUND_AND_VIBRATION);

        // LocalNotification keeps the first Main, so its rules are checked in this test too.
        LocalNotification.scheduleNotification(10, utf8("a"), utf8("A"), 0);
        LocalNotification.scheduleNotification(10, utf8("b"), utf8("B"), 31);
        LocalNotification.scheduleNotification(10, utf8("c"), utf8("C"), 32);
        // Unscheduling cancels request codes 1000 to 1031 (indexes 0, 3 and 31 here), so only 1032
        // is left, and it also clears every posted notification.
        LocalNotification.unscheduleNotification();
        List<ScheduledAlarm> left = shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(1032, shadowOf(left.get(0).operation).getRequestCode());
        assertTrue(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void nightNotificationsAreSilentAndAlarmsWithoutIndexPostNothing() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowNotificationManager notifications = shadowOf(main.getSystemService(NotificationManager.class));
        Intent alarm = new Intent(main, LocalNotificationReceiver.class)
                .putExtra("alertText", "Good night").putExtra("alertAction", "Yummy");
        clockAt(2, 23);
        new LocalNotificationReceiver().onReceive(main, alarm);
        // Without a badgeNumber extra, the receiver posts nothing.
        assertTrue(notifications.getAllNotifications().isEmpty());

        new LocalNotificationReceiver().onReceive(main, alarm.putExtra("badgeNumber", 5));
        // At 23:30 the notification is posted without sound or vibration.
        assertEquals(0, notifications.getNotification(5).defaults & SOUND_AND_VIBRATION);
        clockAt(3, 7);
        // At 07:30 the next day, sound and vibration are back on.
        new LocalNotificationReceiver().onReceive(main, alarm.putExtra("badgeNumber", 6));
        assertEquals(SOUND_AND_VIBRATION, notifications.getNotification(6).defaults & SOUND_AND_VIBRATION);
    }

    @Test
    public void tappingEachOfTwoFiredNotificationsHandsMainItsOwnText() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        for (int i = 1; i <= 2; i++) {
            // Two notifications are posted with ids 1 and 2, each with its own title and body.
            new LocalNotificationReceiver().onReceive(main, new Intent(main, LocalNotificationReceiver.class)
                    .putExtra("alertText", "Body " + i).putExtra("alertAction", "Title " + i).putExtra("badgeNumber", i));
        }
        for (int i = 1; i <= 2; i++) {
            Notification shown = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(i);
            // Cleared each round so get(0) below is this tap's parameters.
            EngineLog.clear();
            // The tap brings the running Main (singleTask) the notification's intent.
            controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // alertTitle comes from the alertAction extra and alertBody from the alertText extra.
            JSONObject params = new JSONObject(EngineLog.argsOf("setUrlParameters").get(0));
            assertEquals("Title " + i, params.getString("alertTitle"));
            assertEquals("Body " + i, params.getString("alertBody"));
            assertEquals("local", params.getString("alertType"));
        }
    }
}
