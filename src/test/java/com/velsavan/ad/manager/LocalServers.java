package com.velsavan.ad.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.velsavan.ad.cn.CNAdManagerCustomizer;
import com.velsavan.servers.AdConfigServer;
import com.velsavan.servers.BiServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Points the app at local servers through its setting, and what tests of the servers share. */
public class LocalServers {
    /** The app's CN customizer, with the system properties that it reads set to the two servers. */
    public static CNAdManagerCustomizer customizer(String configUrl, String biUrl) {
        System.setProperty("adConfigServerUrl", configUrl);
        System.setProperty("biServerUrl", biUrl);
        return new CNAdManagerCustomizer();
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the first event of that name at the BI server. */
    public static JsonObject awaitEvent(BiServer bi, String name) throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (JsonObject e : bi.getEvents()) {
                if (name.equals(e.get("eventName").getAsString())) return (found[0] = e) != null;
            }
            return false;
        });
        return found[0];
    }

    /** The config server's private key, beside its replacement in stubs/. */
    public static PrivateKey serverKey() throws Exception {
        InputStream in = AdConfigServer.class.getResourceAsStream("ad_config_server_key.pem");
        String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[^-]+-----|\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    /** An envelope {content, key, crc} for the JSON text, its AES key wrapped with the given private key. */
    public static JsonObject seal(PrivateKey privateKey, String text) throws Exception {
        byte[] json = text.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[16];
        byte[] content = new byte[16];
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(content));
        byte[] body = aes.doFinal(json);
        content = Arrays.copyOf(content, 16 + body.length);
        System.arraycopy(body, 0, content, 16, body.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, privateKey);
        CRC32 crc = new CRC32();
        crc.update(json);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("content", Base64.getEncoder().encodeToString(content));
        envelope.addProperty("key", Base64.getEncoder().encodeToString(rsa.doFinal(key)));
        envelope.addProperty("crc", crc.getValue());
        return envelope;
    }

    /** A config server that answers every request with a set config, sealed with the server's key. */
    public static class FixedAnswerServer {
        public final AtomicInteger requests = new AtomicInteger();
        public volatile String answer;
        private final HttpServer server;

        public FixedAnswerServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/api3/ad_config", exchange -> {
                requests.incrementAndGet();
                try {
                    byte[] bytes = seal(serverKey(), answer).toString().getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            });
            server.start();
        }

        public String getUrl() {
            return "http://localhost:" + server.getAddress().getPort();
        }
    }
}
