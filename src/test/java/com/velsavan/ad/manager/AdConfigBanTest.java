/*
 * Runs AdManager.init on a plain activity with a config server answering the bundled
 * ad_config.json, its first partner marked banned, plus a BI server. The ban must not be in force
 * right after init, must apply once the config arrives, and must appear in the ad_config_loaded
 * event next to the partner versions from partner_initialized. A later setAdjustId call must not
 * lead to a second config request.
 */
package com.velsavan.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.AdManager;
import com.velsavan.servers.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;

/** One launch with ads enabled: the partners start, report, and ask for the config once. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigBanTest {
    @Test
    public void startupRequestBansPartnersNamedByTheServerAndOnlyOnce() throws Exception {
        BiServer bi = BiServer.start(0);
        LocalServers.FixedAnswerServer server = new LocalServers.FixedAnswerServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsonObject config = JsonParser.parseReader(new InputStreamReader(activity.getAssets().open("ad_config.json"))).getAsJsonObject();
        config.getAsJsonArray("partners").get(0).getAsJsonObject().addProperty("banned", true);
        server.answer = config.toString();
        activity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE).edit().putBoolean("interstitial", true).commit();

        AdManager.getInstance().init(activity, false, LocalServers.customizer(server.getUrl(), bi.getUrl()));
        AdPartnerManager partners = AdManager.getInstance().getPartnerManager();
        // Right after init the ban is not applied yet; it comes only with the config that arrives
        // later.
        assertFalse(partners.getPartnerRuntime("bytedance").getIsBanned());

        JsonObject initialized = LocalServers.awaitEvent(bi, "partner_initialized").getAsJsonObject("parameters");
        JsonObject loaded = LocalServers.awaitEvent(bi, "ad_config_loaded").getAsJsonObject("parameters");
        assertTrue(partners.getPartnerRuntime("bytedance").getIsBanned());
        assertFalse(partners.getPartnerRuntime("mintegral").getIsBanned());
        JsonObject bytedance = loaded.getAsJsonObject("partners").getAsJsonObject("bytedance");
        assertTrue(bytedance.get("banned").getAsBoolean());
        // The version reported at partner initialization is the same value carried in the
        // config-loaded event.
        assertEquals(initialized.get("bytedance"), bytedance.get("version"));

        // The adjust id arriving later asks no more in this launch.
        AdManager.getInstance().setAdjustId("adjust-1");
        // The sleeps on each side of the idle give any request from other threads time to reach
        // the server before the count is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(1, server.requests.get());
    }
}
