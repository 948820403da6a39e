package com.velsavan.ad.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.velsavan.ad.cn.CNAdManagerCustomizer;
import com.velsavan.crypto.ConfigCrypto;
import com.velsavan.servers.AdConfigServer;
import com.velsavan.servers.BiServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Points the app at local servers through its setting, and what tests of the servers share. */
public class LocalServers {
    /** The app's CN customizer, with the system properties that it reads set to the two servers. */
    public static CNAdManagerCustomizer customizer(String configUrl, String biUrl) {
        point(configUrl, biUrl);
        return new CNAdManagerCustomizer();
    }

    /** Sets the system properties that the app's CN customizer reads to the two servers. */
    public static void point(String configUrl, String biUrl) {
        System.setProperty("adConfigServerUrl", configUrl);
        System.setProperty("biServerUrl", biUrl);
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
                    byte[] bytes = ConfigCrypto.seal(answer, AdConfigServer.readPrivateKey()).toString().getBytes(StandardCharsets.UTF_8);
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
