package com.velsavan.ad.model.bo;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacementLoadingTest {
    private static List<String> cached(String slot) {
        List<String> units = new ArrayList<>();
        for (AdInstance instance : AdInterstitialManager.getInstance().getPlacement(slot).getAdInstanceArray()) {
            units.add(instance.adunit.id);
        }
        return units;
    }

    @Test
    public void timerLoadsInEcpmOrderAndKeepsTheCacheRules() throws Exception {
        String sequential = "'isSequentialCache':true,";
        cacheServerConfig(type("interstitial",
                placement("default", "", sequential, "mintegral mtg_seq 2", "bytedance bd_seq_last 1", "bytedance bd_fail_load 3"),
                placement("capped", ",'maxCacheCount':2", "", "mintegral mtg_c7 7", "mintegral mtg_c9 9", "mintegral mtg_c8 8"),
                placement("timeout", "", sequential + "'adLoadTimeOutSec':60,", "bytedance bd_load_timeout 6", "mintegral mtg_after_timeout 5"),
                placement("lim1", "", "", "bytedance bd_lim1 11"),
                placement("lim2", "", sequential, "bytedance bd_lim2 13", "mintegral mtg_lim2 12")));
        launchMain();
        assertEquals(new HashSet<>(Arrays.asList("default", "capped", "timeout", "lim1", "lim2")),
                AdConfigManager.getInstance().getInterstitialAdPlacementMap().keySet());
        CocosWrapper.setAdTypeEnabled("interstitial", true);
        CocosWrapper.setInterstitialEnabled("capped", true);
        CocosWrapper.setInterstitialEnabled("timeout", true);
        idle();

        // First tick: the highest ecpm fails, the group moves on; all capped units load at once.
        idleFor(5000);
        assertEquals(Arrays.asList(), cached("default"));
        assertEquals(Arrays.asList("mtg_c9", "mtg_c8"), cached("capped"));
        idleFor(5000);
        assertEquals(Arrays.asList("mtg_seq"), cached("default"));

        // adLoadTimeOutSec 60 is out of range: the load started at 5 s times out at 15 s, not
        // before (the timeout also needs wall time to have moved on).
        Thread.sleep(2);
        idleFor(4900);
        assertEquals(Arrays.asList(), cached("timeout"));
        idleFor(5100);
        assertEquals(Arrays.asList("mtg_after_timeout"), cached("timeout"));
        assertEquals(10f, AdInterstitialManager.getInstance().getPlacement("timeout").getAdPlacement()
                .adunitGroup.get("main").adLoadTimeOutSec, 0);

        // One ByteDance cache an hour: the second is refused with code 2 and the group moves on.
        AdCacheLimitation.getInstance().registerAdCacheLimit("bytedance", 1);
        CocosWrapper.setInterstitialEnabled("lim1", true);
        idleFor(5000);
        CocosWrapper.setInterstitialEnabled("lim2", true);
        idleFor(5000);
        assertEquals(Arrays.asList("bd_lim1"), cached("lim1"));
        assertEquals(Arrays.asList("mtg_lim2"), cached("lim2"));
        assertTrue(AdCacheLimitation.getInstance().dump().contains("bytedance:1/1"));

        // An ad loaded over 30 minutes ago is pruned on the next tick.
        AdInterstitialManager.getInstance().getPlacement("default").getTopAdInstance().loadedTime -= 31 * 60 * 1000;
        idleFor(5000);
        assertEquals(Arrays.asList(), cached("default"));

        // A load that never answers reports code 5 after the group's adLoadTimeOutSec.
        final AdError[] failure = new AdError[1];
        Adunit adunit = new Adunit();
        adunit.partner = "bytedance";
        adunit.id = "bd_direct_load_timeout";
        AdunitGroup group = new AdunitGroup();
        group.adLoadTimeOutSec = 7;
        AdInstance instance = AdInstanceCreator.createInterstitial(adunit, (AdInstanceListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AdInstanceListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdLoadFailed")) {
                        failure[0] = (AdError) args[1];
                    }
                    return null;
                }), group);
        instance.cache();
        Thread.sleep(2);
        idleFor(6900);
        assertNull(failure[0]);
        idleFor(200);
        assertEquals(5, failure[0].getErrorCode());

        // A load that fails at once and is cached again is not timed out by the first load's timer.
        adunit.id = "bd_direct_fail_load";
        instance.cache();
        idle();
        adunit.id = "bd_direct_load_timeout";
        idleFor(3000);
        instance.cache();
        Thread.sleep(2);
        idleFor(4500);
        assertEquals(1002, failure[0].getErrorCode());
    }
}
