/*
 * Runs one interstitial session through CocosWrapper and AdInterstitialManager against a cached
 * server config of six placements, each unit string giving partner, id and ecpm. Every show is
 * followed through three outlets at once: BI events captured by recordBi, JS callbacks passed to
 * the engine through evalString, and the Events listener, whose list at the end must hold every
 * open, close and failure in order. Time moves only through idle and idleFor on the main looper,
 * while await also sleeps so work hopping through other threads can land.
 */
package com.tortanix.zenadconnect.ad3;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdsTestKit.Events;
import com.velsavan.ad.manager.AdInterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CocosWrapperInterstitialTest {
    @Test
    public void interstitialShowsThroughTheWrapperAndFailuresReachEveryListener() throws Exception {
        // level_end carries an alternate placement, alt, in its own fields; the last number of
        // each unit string is its ecpm.
        cacheServerConfig(type("interstitial",
                placement("default", "", "", "mintegral mtg_default 1"),
                placement("level_end", ",'alternate':'alt'", "", "bytedance bd_level_fail_load 5"),
                placement("alt", "", "", "mintegral mtg_alt 4"),
                placement("off", "", "", "mintegral mtg_off 6"),
                placement("bfs", "", "", "bytedance bd_fail_show 3"),
                placement("mfs", "", "", "mintegral mtg_fail_show 2")));
        launchMain();
        List<String> bi = recordBi();
        Events events = new Events();
        AdManager.getInstance().addInterstitialListener(events);
        // The type switch and the per-slot switches are separate; default is not switched on here
        // yet still shows below, while off is never switched on.
        CocosWrapper.setAdTypeEnabled("interstitial", true);
        for (String slot : new String[]{"level_end", "alt", "bfs", "mfs"}) {
            CocosWrapper.setInterstitialEnabled(slot, true);
        }
        idle();
        AdInterstitialManager manager = AdInterstitialManager.getInstance();

        // Nothing is loaded before the first timer tick.
        assertFalse(CocosWrapper.hasInterstitial("default"));
        manager.show("default", "p");
        // Showing with nothing cached fails at once: a BI reason, then the JS failure callback and
        // a listener failure event.
        assertEquals(1, count(bi, "\"reason\":\"placement default ad instance has no ad.\""));
        await(() -> evaluated("onZenAd3InterstitialAdOpenFailed(\"default\", \"p\")"));

        // Five seconds covers the first load timer tick, which fills default.
        idleFor(5000);
        assertTrue(CocosWrapper.hasInterstitial("default"));
        CocosWrapper.showInterstitial("default", "{\"level\":3}");
        // This second show straight after the first is refused; the listener list at the end holds
        // no event for it.
        CocosWrapper.showInterstitial("default", "again");
        idle();
        await(() -> evaluated("onZenAd3InterstitialAdOpened(\"default\", \"{\\\"level\\\":3}\")"));
        // The second show came within 2 s: only BI hears of it.
        assertEquals(1, count(bi, "interstitial_show {\"result\":false,\"slot\":\"default\"}"));
        // The ad plays 1 s; the wrapper passes the close on 300 ms later.
        idleFor(1300);
        // The third callback argument is the rewarded flag, false for an interstitial.
        await(() -> evaluated("onZenAd3InterstitialAdClosed(\"default\", \"{\\\"level\\\":3}\", false)"));

        // An unknown slot and a disabled slot each fail with their own BI reason and a listener
        // failure.
        manager.show("nope", "p");
        manager.show("off", "p");
        assertEquals(1, count(bi, "placement nope is not in placementMap"));
        assertEquals(1, count(bi, "placement off is disabled"));

        // level_end has no ad: its enabled alternate stands in, then the default once alt is off.
        assertTrue(CocosWrapper.hasInterstitial("level_end"));
        // The first show plays alt under level_end's name; disabling alt and waiting 5 s makes the
        // next show fall back to default, giving one BI record for each placementSlot.
        manager.show("level_end", "p");
        idleFor(1000);
        CocosWrapper.setInterstitialEnabled("alt", false);
        idleFor(5000);
        manager.show("level_end", "p");
        idleFor(6000);
        assertEquals(1, count(bi, "\"slot\":\"level_end\",\"placementSlot\":\"alt\""));
        assertEquals(1, count(bi, "\"slot\":\"level_end\",\"placementSlot\":\"default\""));

        // Mintegral reports the failed open; ByteDance never opens and the 5 s watchdog drops it.
        manager.show("mfs", "p");
        idle();
        manager.show("bfs", "p");
        // At 4.9 s bfs is still cached and only mfs counts as an open failure; 200 ms more passes
        // the 5 s mark and drops bfs.
        idleFor(4900);
        assertEquals(1, count(bi, "interstitial_open_failed"));
        assertEquals(1, manager.getPlacement("bfs").getCachedCount());
        idleFor(200);
        assertEquals(2, count(bi, "interstitial_open_failed"));
        assertEquals(0, manager.getPlacement("bfs").getCachedCount());
        assertEquals(0, manager.getPlacement("mfs").getCachedCount());

        // Listener events carry the requested slot, so both level_end shows appear under level_end
        // although alt and default played them.
        assertEquals(Arrays.asList("failed default p", "opened default {\"level\":3}",
                "closed default {\"level\":3} false", "failed nope p", "failed off p",
                "opened level_end p", "closed level_end p false", "opened level_end p",
                "closed level_end p false", "failed mfs p", "failed bfs p"), events.list);
    }
}
