package com.velsavan.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.yummy.Main;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.cn.CNAdManagerCustomizer;

import org.cocos2dx.lib.EngineLog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the ad tests. Config JSON is written with ' for ". */
public final class AdsTestKit {
    /** Stores the config as the server config cached by this SDK and app version. */
    public static void cacheServerConfig(String... sections) {
        cacheServerConfigOf("0.3.24", sections);
    }

    public static void cacheServerConfigOf(String sdkVersion, String... sections) {
        String json = "{'tag':'examplegames-ads-3.0','version':1,'partners':[{'name':'bytedance','appId':'bd'},"
                + "{'name':'mintegral','appId':'mtg','appKey':'key'}]," + String.join(",", sections) + "}";
        new CNAdManagerCustomizer().getPreferences("zad_local_setting", RuntimeEnvironment.getApplication()).edit()
                .putString("com.zenad.store.appversion", "1.2.0").putString("com.zenad.store.sdkversion", sdkVersion)
                .putString("com.zenad.store.config", json.replace('\'', '"')).commit();
    }

    public static String type(String adType, String... placements) {
        return "'" + adType + "':{'placements':[" + String.join(",", placements) + "]}";
    }

    /** Units are "partner id ecpm [more adunit fields]"; opts go into the placement, groupOpts into its group. */
    public static String placement(String slot, String opts, String groupOpts, String... units) {
        List<String> list = new ArrayList<>();
        for (String unit : units) {
            String[] f = unit.split(" ", 4);
            list.add("{'partner':'" + f[0] + "','id':'" + f[1] + "','ecpm':" + f[2] + (f.length > 3 ? "," + f[3] : "") + "}");
        }
        return "{'slot':'" + slot + "'" + opts + ",'adunitGroup':{'main':{" + groupOpts + "'adunits':[" + String.join(",", list) + "]}}}";
    }

    public static Main launchMain() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for events that hop through other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static boolean evaluated(String js) {
        return EngineLog.argsOf("evalString").toString().contains(js);
    }

    /** From now on BI events go to the returned list as "name {properties}" instead of the server. */
    public static List<String> recordBi() {
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        BiEvent.setSink((name, properties) -> events.add(name + " " + properties));
        return events;
    }

    public static int count(List<String> records, String part) {
        int found = 0;
        for (String record : records.toArray(new String[0])) {
            found += record.contains(part) ? 1 : 0;
        }
        return found;
    }

    /** Records "opened slot params", "failed slot params", "closed slot params rewarded", "height h". */
    public static class Events implements AdListener, AdBannerListener {
        public final List<String> list = Collections.synchronizedList(new ArrayList<String>());
        public volatile boolean onMainThread;

        private void add(String event) {
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            list.add(event);
        }

        public void onAdOpened(String slot, String params) {
            add("opened " + slot + " " + params);
        }

        public void onAdOpenFailed(String slot, String params) {
            add("failed " + slot + " " + params);
        }

        public void onAdClosed(String slot, String params, boolean rewarded) {
            add("closed " + slot + " " + params + " " + rewarded);
        }

        public void onAdHeightChanged(int height) {
            add("height " + height);
        }
    }
}
