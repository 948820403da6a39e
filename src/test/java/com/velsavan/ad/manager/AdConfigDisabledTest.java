/*
 * Checks that setting the manifest meta-data flag to true keeps the config server from receiving
 * any request. This holds even though the ad manager is initialized and given an adjust id. A
 * fixed-answer config server counts requests while a BI server collects events. The test waits for
 * the partner_initialized event, then sleeps and drains the main looper before requiring the count
 * to be zero.
 */
package com.velsavan.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.velsavan.ad.AdManager;
import com.velsavan.servers.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigDisabledTest {
    @Test
    public void disabledInManifestMetaDataSendsNoRequest() throws Exception {
        BiServer bi = BiServer.start(0);
        LocalServers.FixedAnswerServer server = new LocalServers.FixedAnswerServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("com.zenad.get.adconfig.disabled", true);
        // Stored before init so the preference is already in place when the ad manager starts.
        activity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE).edit().putBoolean("interstitial", true).commit();

        AdManager.getInstance().init(activity, false, LocalServers.customizer(server.getUrl(), bi.getUrl()));
        AdManager.getInstance().setAdjustId("adjust-1");
        LocalServers.awaitEvent(bi, "partner_initialized");
        // The sleeps on both sides of idling give background threads time to post to the main
        // looper and to send a request, so a late request would still be counted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(0, server.requests.get());
    }
}
