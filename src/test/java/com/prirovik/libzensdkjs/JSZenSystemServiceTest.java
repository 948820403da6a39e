/*
 * Robolectric tests for JSZenSystemService's static calls from scripts: mail from a JSON string,
 * rating, links, battery level, screen orientation, uptime and country code. Calls that start
 * activities are checked through next(), which idles the main looper first.
 */
package com.prirovik.libzensdkjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.prirovik.yummy.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JSZenSystemServiceTest {
    private static Intent next(ShadowActivity main) {
        // The service posts its activity launches to the main looper, so it must idle before the
        // next started intent is read; null means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getNextStartedActivity();
    }

    @Test
    public void scriptsOpenMailRatingAndLinks() {
        ShadowActivity main = shadowOf(Robolectric.buildActivity(Main.class).setup().get());
        // The JSON needs address, title and body; the mail goes out as ACTION_VIEW on a mailto
        // URI, and the subject is suffixed with "(Android 4)".
        JSZenSystemService.sendMail("{\"address\":\"help@example.com\",\"title\":\"Help\",\"body\":\"Stuck on level 12\"}");
        Intent mail = next(main);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Help(Android 4)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Stuck on level 12", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Malformed JSON, or JSON without a body, starts nothing and throws nothing to the caller.
        JSZenSystemService.sendMail("{\"address\":");
        JSZenSystemService.sendMail("{\"address\":\"help@example.com\",\"title\":\"Help\"}");
        assertNull(next(main));

        JSZenSystemService.rateApp();
        assertEquals("market://details?id=com.prirovik.yummy", next(main).getDataString());
        JSZenSystemService.openUrl("https://example.com/news");
        assertEquals("https://example.com/news", next(main).getDataString());

        // No app takes market or web links: nothing opens and the app goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JSZenSystemService.rateApp();
        JSZenSystemService.openUrl("https://example.com/news");
        assertNull(next(main));
    }

    @Test
    public void batteryLevelComesFromTheStickyBatteryIntent() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With no battery broadcast yet, the level reads 50.
        assertEquals(50, JSZenSystemService.getBatteryLevel());
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The level is scaled to a percentage: 37 * 100 / 50 = 74.
        assertEquals(74, JSZenSystemService.getBatteryLevel());
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37));
        // Without a scale extra, the result falls back to 50.
        assertEquals(50, JSZenSystemService.getBatteryLevel());
    }

    @Test
    @Config(qualifiers = "land")
    public void scriptsReadAndSetTheDevice() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The land qualifier makes the current orientation read as 1.
        assertEquals(1, JSZenSystemService.getDeviceOrientation());
        JSZenSystemService.setDeviceOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // Value 7 leaves the requested orientation at landscape.
        JSZenSystemService.setDeviceOrientation(7);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        JSZenSystemService.setDeviceOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // Value 0 requests the full sensor orientation.
        JSZenSystemService.setDeviceOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());

        // The uptime is elapsedRealtime as a decimal string; Robolectric's clock does not move
        // between the two reads.
        assertEquals(Long.toString(SystemClock.elapsedRealtime()), JSZenSystemService.getSystemUpTime());
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("de", "AT"));
        try {
            assertEquals("AT", JSZenSystemService.getCountryCode());
        } finally {
            Locale.setDefault(before);
        }
    }
}
