/*
 * Tests the config loader's checks on a server answer and the app's handling of a rejected one.
 * The first test feeds a fixed-answer server a series of bodies and reads each result as "success
 * message". The cases show an error field beats a tag mismatch and a tag mismatch beats a version
 * check. Even a matching version still needs both a partners entry and an ad type block. The
 * second test initializes the ad manager against such a server and checks the reported
 * ad_config_loaded event and that nothing was stored.
 */
package com.velsavan.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.cn.CNAdManagerCustomizer;
import com.velsavan.crypto.ConfigCrypto;
import com.velsavan.servers.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    /**
     * Tag fragment that a matching answer carries, spliced into the JSON cases below.
     */
    private static final String TAG = "\"tag\":\"examplegames-ads-3.0\"";

    @Test
    public void checksErrorThenTagThenVersionThenPartnersAndAdTypes() throws Exception {
        // The loader is used here without the ad manager's init, so the crypto is set up directly
        // on the application.
        ConfigCrypto.getInstance().init(RuntimeEnvironment.getApplication());
        LocalServers.FixedAnswerServer server = new LocalServers.FixedAnswerServer();
        // Each pair is an answer body and its expected message; success is true only for an empty
        // message, so the last case yields "true " and the first "false denied".
        String[][] cases = {
                {"{\"error\":\"denied\",\"tag\":\"other\"}", "denied"},
                {"{\"tag\":\"other\",\"version\":2}", "tag mismatch"},
                {"{" + TAG + ",\"version\":2,\"partners\":[]}", "version mismatch"},
                {"{" + TAG + ",\"version\":\"x\"}", "invalid response"},
                {"{" + TAG + ",\"version\":1,\"banner\":{}}", "no partners or no [adtype] settings"},
                {"{" + TAG + ",\"version\":1,\"partners\":[]}", "no partners or no [adtype] settings"},
                {"{" + TAG + ",\"version\":1,\"partners\":[],\"banner\":{}}", ""},
        };
        for (String[] c : cases) {
            server.answer = c[0];
            // The answer body doubles as the assertion message, naming the failing case.
            assertEquals(c[0], c[1].isEmpty() + " " + c[1], load(server.getUrl() + "/api3/ad_config"));
        }
        // Nothing listens on port 1 of localhost, and a failed request is reported as an invalid
        // response.
        assertEquals("false invalid response", load("http://localhost:1/api3/ad_config"));
    }

    /** "valid message" of one loadConfig, whose callback comes on the loader's thread. */
    private static String load(String url) throws InterruptedException {
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        new ConfigLoader(url).loadConfig(new JsonObject(), (config, success, message) -> result.add(success + " " + message));
        // Gives null if no callback arrives within ten seconds, which then fails the caller's
        // comparison.
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void invalidAnswerReportsItsReasonAndLeavesTheCache() throws Exception {
        BiServer bi = BiServer.start(0);
        LocalServers.FixedAnswerServer server = new LocalServers.FixedAnswerServer();
        server.answer = "{\"tag\":\"other\",\"version\":1}";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CNAdManagerCustomizer customizer = LocalServers.customizer(server.getUrl(), bi.getUrl());
        AdManager.getInstance().init(activity, false, customizer);
        AdManager.getInstance().setAdjustId("adjust-1");

        JsonObject parameters = LocalServers.awaitEvent(bi, "ad_config_loaded").getAsJsonObject("parameters");
        // A tag mismatch marks the event invalid and carries its reason.
        assertFalse(parameters.get("isValid").getAsBoolean());
        assertEquals("tag mismatch", parameters.get("reason").getAsString());
        // The stored-config key stays unset after a rejected answer.
        assertNull(customizer.getPreferences("zad_local_setting", activity).getString("com.zenad.store.config", null));
    }
}
