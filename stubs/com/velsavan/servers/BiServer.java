// Replacement for the ad SDK's BI server: a localhost HTTP server taking POST <base>/ads, one JSON event
// per request (BiReporter's payload: app and device info, eventName, parameters). It keeps the events in
// memory for a test (getEvents) and prints each for a run. Point the app at it by setting the system
// property biServerUrl to getUrl().
package com.velsavan.servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BiServer {
    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<>();

    private BiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ads", this::handleEvent);
    }

    /** Starts on the given port, 0 for an ephemeral one. */
    public static BiServer start(int port) throws IOException {
        BiServer s = new BiServer(port);
        s.server.start();
        return s;
    }

    /** The base URL; BiReporter appends /ads. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The events received so far, in arrival order. */
    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<>(events);
    }

    private void handleEvent(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                AdConfigServer.reply(exchange, 405, "");
                return;
            }
            JsonObject event;
            try {
                event = JsonParser.parseString(new String(AdConfigServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                AdConfigServer.reply(exchange, 400, "");
                return;
            }
            synchronized (this) {
                events.add(event);
            }
            System.out.println("BI event " + event.get("eventName") + ": " + event.get("parameters"));
            AdConfigServer.reply(exchange, 200, "{\"status\":\"ok\"}");
        } finally {
            exchange.close();
        }
    }

    /** Usage: BiServer [port]; runs until killed. */
    public static void main(String[] args) throws Exception {
        BiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BI server: " + s.getUrl() + "/ads");
    }
}
