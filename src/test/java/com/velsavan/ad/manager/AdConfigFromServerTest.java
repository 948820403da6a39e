/*
 * Launches the game activity against local config and BI servers, then checks the ad_config_loaded
 * event the app reports. It also checks that a fresh init of the config manager picks up the
 * answer this launch cached. Idling the main looper for six simulated seconds lets the launch's
 * delayed work run before the event is awaited. The config manager is a singleton, so its state
 * after launch is what the last assertions read.
 */
package com.velsavan.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.servers.AdConfigServer;
import com.velsavan.servers.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

/** The app's launch, pointed at the config and BI server replacements: the adjust id sends the request. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigFromServerTest {
    @Test
    public void adjustIdLoadsTheConfigReportsItAndTheNextLaunchStartsFromIt() throws Exception {
        BiServer bi = BiServer.start(0);
        LocalServers.point(AdConfigServer.start(0).getUrl(), bi.getUrl());
        // The device model set here is expected back in the event's deviceModel field.
        ShadowBuild.setDevice("testrule-1-device");
        Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        JsonObject event = LocalServers.awaitEvent(bi, "ad_config_loaded");
        // The id the app generated and sent is 32 characters long.
        assertEquals(32, event.get("adjustId").getAsString().length());
        assertEquals("testrule-1-device", event.get("deviceModel").getAsString());
        JsonObject partners = event.getAsJsonObject("parameters").getAsJsonObject("partners");
        // isValid reports that the server's answer passed the loader's checks.
        assertTrue(event.getAsJsonObject("parameters").get("isValid").getAsBoolean());
        assertTrue(partners.getAsJsonObject("admob").get("banned").getAsBoolean());
        // One partner is banned by the server's answer while the other is listed with no banned
        // field at all.
        assertTrue(partners.has("bytedance") && !partners.getAsJsonObject("bytedance").has("banned"));

        // The next launch reads the cached answer instead of the bundled asset, which has no admob.
        assertNull(AdConfigManager.getInstance().getPartner("admob"));
        // Re-running init with the app's own customizer is what makes the manager read the stored
        // answer instead of keeping the bundled config.
        AdConfigManager.getInstance().init(AdManager.getInstance().getCustomizer());
        assertTrue(AdConfigManager.getInstance().getPartner("admob").banned);
    }
}
