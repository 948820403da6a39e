/*
 * Launches Main through its full Robolectric lifecycle and checks two results of startup: the
 * local notification channel named by the local_channel_id string exists, and the ad manager
 * singleton holds this same activity instance.
 */
package com.prirovik.yummy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;

import com.velsavan.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {
    @Test
    public void mainRunsItsWholeSetup() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(main.getString(R.string.local_channel_id)));
        assertSame(main, AdManager.getInstance().getActivity());
    }
}
