/*
 * Checks ConfigCrypto's envelope handling and its fetch. An envelope sealed with the config
 * server's private key decrypts to the original JSON, while envelopes sealed with another key,
 * with one content bit flipped or with a changed crc are refused. fetchConfig is called against a
 * running config server, a BI server path and a stopped server, and only the first returns a JSON
 * object. Each test calls init with the application before decrypting or fetching.
 */
package com.velsavan.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.servers.AdConfigServer;
import com.velsavan.servers.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ConfigCryptoTest {
    private final ConfigCrypto crypto = ConfigCrypto.getInstance();

    @Test
    public void opensTheServersEnvelopeAndRefusesWrongKeyDamagedContentAndCrcMismatch() throws Exception {
        crypto.init(RuntimeEnvironment.getApplication());
        PrivateKey serverKey = AdConfigServer.readPrivateKey();
        String json = "{\"tag\":\"examplegames-ads-3.0\"}";
        // A round trip through seal and decrypt must give back the exact JSON text.
        assertEquals(json, crypto.decrypt(ConfigCrypto.seal(json, serverKey)));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh 2048-bit RSA key pair's private key does not match the server key, so its seal
        // must be refused.
        assertRefused(ConfigCrypto.seal(json, generator.generateKeyPair().getPrivate()));

        JsonObject damaged = ConfigCrypto.seal(json, serverKey);
        byte[] content = Base64.getDecoder().decode(damaged.get("content").getAsString());
        // Flipping the low bit of decoded byte 20 damages the content while the Base64 field keeps
        // its length.
        content[20] ^= 1;
        damaged.addProperty("content", Base64.getEncoder().encodeToString(content));
        assertRefused(damaged);

        JsonObject crc = ConfigCrypto.seal(json, serverKey);
        // The crc is raised by one while the content stays intact, so a crc check alone must
        // refuse it.
        crc.addProperty("crc", crc.get("crc").getAsLong() + 1);
        assertRefused(crc);
    }

    /**
     * Any Exception counts as refusal; fail throws an AssertionError, which is an Error rather
     * than an Exception, so it escapes the catch and fails the test when decrypt succeeds.
     */
    private void assertRefused(JsonObject envelope) {
        try {
            fail("opened: " + crypto.decrypt(envelope));
        } catch (Exception expected) {
        }
    }

    @Test
    public void fetchConfigGivesTheServersAnswerOrNull() throws Exception {
        crypto.init(RuntimeEnvironment.getApplication());
        AdConfigServer server = AdConfigServer.start(0);
        String url = server.getUrl() + "/api3/ad_config";
        JsonObject request = JsonParser.parseString("{\"deviceModel\":\"any\",\"partnerVersions\":{}}").getAsJsonObject();
        assertEquals("examplegames-ads-3.0", crypto.fetchConfig(url, request).get("tag").getAsString());

        // The BI server's path is not a config endpoint, so its answer cannot be opened and
        // fetchConfig gives null.
        assertNull(crypto.fetchConfig(BiServer.start(0).getUrl() + "/ads", request));
        server.stop();
        // Once the server is stopped the same URL no longer answers, and fetchConfig again gives
        // null.
        assertNull(crypto.fetchConfig(url, request));
    }
}
