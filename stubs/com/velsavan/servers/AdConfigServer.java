// Replacement for the ad config server: a localhost HTTP server answering POST <base>/api3/ad_config in
// ConfigCrypto's envelope protocol. It holds the private half of the app's key (ad_config_server_key.pem)
// and the app's config (the same as assets/ad_config.json) with its ban rules (ad_config_server.json), both
// beside this file. Point the app at it by setting the system property adConfigServerUrl to getUrl().
package com.velsavan.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velsavan.crypto.ConfigCrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class AdConfigServer {
    private final HttpServer server;
    private final PrivateKey privateKey;
    /** {"config": the app's config, "bans": [{deviceModel, partner, versionBelow?}]} */
    private final JsonObject data;

    private AdConfigServer(int port) throws IOException, GeneralSecurityException {
        privateKey = readPrivateKey();
        data = JsonParser.parseString(new String(readAll(AdConfigServer.class.getResourceAsStream("ad_config_server.json")), StandardCharsets.UTF_8)).getAsJsonObject();

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api3/ad_config", this::handleAdConfig);
    }

    /** The server's private key, from ad_config_server_key.pem beside this file. */
    public static PrivateKey readPrivateKey() throws IOException, GeneralSecurityException {
        String pem = new String(readAll(AdConfigServer.class.getResourceAsStream("ad_config_server_key.pem")), StandardCharsets.US_ASCII);
        String body = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
    }

    /** Starts on the given port, 0 for an ephemeral one. */
    public static AdConfigServer start(int port) throws IOException, GeneralSecurityException {
        AdConfigServer s = new AdConfigServer(port);
        s.server.start();
        return s;
    }

    /** The base URL; the SDK appends /api3/ad_config. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleAdConfig(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "");
                return;
            }
            JsonObject answer;
            try {
                JsonObject envelope = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                answer = answer(JsonParser.parseString(ConfigCrypto.open(envelope, privateKey)).getAsJsonObject());
            } catch (Exception e) {
                answer = new JsonObject();
                answer.addProperty("error", "bad request: " + e);
            }
            reply(exchange, 200, ConfigCrypto.seal(answer.toString(), privateKey).toString());
        } catch (GeneralSecurityException e) {
            reply(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    /** The app's config, with each partner that a ban rule matching the request names marked banned. */
    private JsonObject answer(JsonObject request) {
        JsonObject config = data.getAsJsonObject("config").deepCopy();
        String deviceModel = request.has("deviceModel") ? request.get("deviceModel").getAsString() : "";
        JsonObject versions = request.has("partnerVersions") ? request.getAsJsonObject("partnerVersions") : new JsonObject();
        for (JsonElement element : data.getAsJsonArray("bans")) {
            JsonObject rule = element.getAsJsonObject();
            String partner = rule.get("partner").getAsString();
            if (!rule.get("deviceModel").getAsString().equals(deviceModel)) {
                continue;
            }
            if (rule.has("versionBelow") && (!versions.has(partner) || versions.get(partner).isJsonNull()
                    || compareVersions(versions.get(partner).getAsString(), rule.get("versionBelow").getAsString()) >= 0)) {
                continue;
            }
            markBanned(config, partner);
        }
        return config;
    }

    /** A banned partner the config does not list is added as {name, banned}. */
    private static void markBanned(JsonObject config, String partner) {
        for (JsonElement element : config.getAsJsonArray("partners")) {
            if (partner.equals(element.getAsJsonObject().get("name").getAsString())) {
                element.getAsJsonObject().addProperty("banned", true);
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("name", partner);
        entry.addProperty("banned", true);
        config.getAsJsonArray("partners").add(entry);
    }

    /** Dotted numeric versions, "5.4.1" < "5.5.0"; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Usage: AdConfigServer [port]; runs until killed. */
    public static void main(String[] args) throws Exception {
        AdConfigServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ad config server: " + s.getUrl() + "/api3/ad_config");
    }
}
