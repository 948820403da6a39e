package com.prirovik.yummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;

import com.velsavan.ad.AdManager;

import org.cocos2dx.lib.EngineLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: launches the launcher activity Main in its host, Robolectric, with the stand-ins of
 * stubs/, lets its posted work run, and prints what came up. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        System.out.println("== Started " + main.getClass().getName() + " (" + main.getString(R.string.app_name) + ")");
        System.out.println("Window content: " + main.getFrameLayout());
        for (NotificationChannel channel : main.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("Notification channel: " + channel.getId() + " / " + channel.getName());
        }
        System.out.println("Ad SDK activity: " + AdManager.getInstance().getActivity());
        System.out.println("Ad SDK info: " + AdManager.getInstance().getAdInfo());
        System.out.println("Reached the engine and native side:");
        for (String call : EngineLog.calls()) {
            System.out.println("  " + call);
        }
    }
}
