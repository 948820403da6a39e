// Stands in for the push server: a localhost HTTP server answering the alias upload (/bytepush/set_alias)
// and the push settings fetch (/service/settings/v3/). Point the push SDK at it with
// NetworkClient.setHostOverride(server.getBaseUrl()).
package com.bytedance.push.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {

    public static final String SET_ALIAS_PATH = "/bytepush/set_alias";
    public static final String SETTINGS_PATH = "/service/settings/v3/";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The settings handed out by the settings fetch. */
    private final JSONObject settings = new JSONObject();
    /** Alias of each device id, as uploaded. */
    private final Map<String, String> aliases = new ConcurrentHashMap<>();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(SET_ALIAS_PATH, this::handleSetAlias);
        server.createContext(SETTINGS_PATH, this::handleSettings);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://localhost:port of the running server. */
    public synchronized String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Sets a setting that the settings fetch hands out. */
    public void putSetting(String key, Object value) {
        synchronized (settings) {
            try {
                settings.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** The alias uploaded for the device id, or null. */
    public String getAlias(String did) {
        return aliases.get(did);
    }

    /** POST {appid, did, alias}: status_code 0 and the alias is kept; otherwise a nonzero code and a message. */
    private void handleSetAlias(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            JSONObject request;
            try {
                request = new JSONObject(new String(readAll(exchange.getRequestBody()), UTF8));
            } catch (JSONException e) {
                answer.put("status_code", 1001).put("message", "body is not JSON");
                reply(exchange, 200, answer.toString());
                return;
            }
            String missing = null;
            for (String key : new String[]{"appid", "did", "alias"}) {
                if (request.optString(key).isEmpty()) {
                    missing = missing == null ? key : missing + ", " + key;
                }
            }
            if (missing != null) {
                answer.put("status_code", 1002).put("message", "missing " + missing);
            } else {
                aliases.put(request.getString("did"), request.getString("alias"));
                answer.put("status_code", 0).put("message", "success");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString());
    }

    /**
     * GET ?caller_name=...&aid=... (aid among the common parameters): message "success" with data.settings;
     * without a caller_name or an aid, an error message and no data.
     */
    private void handleSettings(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String callerName = queryParam(query, "caller_name");
        String aid = queryParam(query, "aid");
        JSONObject answer = new JSONObject();
        try {
            if (callerName == null || callerName.isEmpty()) {
                answer.put("message", "caller_name is required");
            } else if (aid == null || aid.isEmpty()) {
                answer.put("message", "aid is required");
            } else {
                synchronized (settings) {
                    answer.put("message", "success")
                            .put("data", new JSONObject().put("settings", new JSONObject(settings.toString())));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString());
    }

    private static String queryParam(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
