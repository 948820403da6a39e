package com.prirovik.yummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.LocalServers;
import com.velsavan.servers.AdConfigServer;
import com.velsavan.servers.BiServer;

import org.cocos2dx.lib.EngineLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: starts the ad config and BI server replacements, points the app at them, launches the
 * launcher activity Main in its host, Robolectric, with the stand-ins of stubs/, lets its posted work
 * run (the adjust id arrives after 5 s and sends the config request), and prints what came up. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BiServer bi = BiServer.start(0);
        LocalServers.point(AdConfigServer.start(0).getUrl(), bi.getUrl());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        LocalServers.awaitEvent(bi, "ad_config_loaded");

        System.out.println("== Started " + main.getClass().getName() + " (" + main.getString(R.string.app_name) + ")");
        System.out.println("Window content: " + main.getFrameLayout());
        for (NotificationChannel channel : main.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("Notification channel: " + channel.getId() + " / " + channel.getName());
        }
        System.out.println("Ad SDK activity: " + AdManager.getInstance().getActivity());
        System.out.println("Ad SDK info: " + AdManager.getInstance().getAdInfo());
        String config = AdConfigManager.getInstance().getAdPreferences().getString("com.zenad.store.config", "");
        for (JsonElement partner : JsonParser.parseString(config).getAsJsonObject().getAsJsonArray("partners")) {
            JsonObject p = partner.getAsJsonObject();
            System.out.println("Config from the server, partner: " + p.get("name").getAsString() + (p.has("banned") ? " banned" : ""));
        }
        System.out.println("BI server received:");
        for (JsonObject event : bi.getEvents()) {
            System.out.println("  " + event.get("eventName").getAsString() + " " + event.get("parameters"));
        }
        System.out.println("Reached the engine and native side:");
        for (String call : EngineLog.calls()) {
            System.out.println("  " + call);
        }
    }
}
