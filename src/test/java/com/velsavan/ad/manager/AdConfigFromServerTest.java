package com.velsavan.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.servers.AdConfigServer;
import com.velsavan.servers.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** One launch against the config and BI server replacements: the adjust id sends the request. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigFromServerTest {
    @Test
    public void adjustIdLoadsTheConfigReportsItAndTheNextLaunchStartsFromIt() throws Exception {
        BiServer bi = BiServer.start(0);
        ShadowBuild.setDevice("testrule-1-device");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().init(activity, false, new LocalServers(AdConfigServer.start(0).getUrl(), bi.getUrl()));
        AdManager.getInstance().setAdjustId("adjust-1");

        JsonObject event = LocalServers.awaitEvent(bi, "ad_config_loaded");
        assertEquals("adjust-1", event.get("adjustId").getAsString());
        assertEquals("testrule-1-device", event.get("deviceModel").getAsString());
        JsonObject partners = event.getAsJsonObject("parameters").getAsJsonObject("partners");
        assertTrue(event.getAsJsonObject("parameters").get("isValid").getAsBoolean());
        assertTrue(partners.getAsJsonObject("admob").get("banned").getAsBoolean());
        assertTrue(partners.has("bytedance") && !partners.getAsJsonObject("bytedance").has("banned"));

        // The next launch reads the cached answer instead of the bundled asset, which has no admob.
        assertNull(AdConfigManager.getInstance().getPartner("admob"));
        AdConfigManager.getInstance().init(AdManager.getInstance().getCustomizer());
        assertTrue(AdConfigManager.getInstance().getPartner("admob").banned);
    }
}
