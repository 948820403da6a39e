/*
 * Checks where rewarded video rewards come from: the network's own reward callback, or an auto
 * reward after autoRewardAfterSeconds, and that a placement with both still rewards only once.
 * Enabled flags are written to zad_local_setting before launch, so the wrapper finds the type and
 * slots already on without any setter call. The auto reward counts wall time since the show, so
 * each of those shows is followed by a real two-second sleep between looper idles.
 */
package com.tortanix.zenadconnect.ad3;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdsTestKit.Events;
import com.velsavan.ad.manager.AdRewardedVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CocosWrapperRewardedVideoTest {
    @Test
    public void rewardComesFromTheNetworkOrAfterAutoRewardSecondsAndOnlyOnce() throws Exception {
        // A fourth field in a unit string, here autoRewardAfterSeconds 1, is copied as-is into
        // that ad unit's JSON.
        cacheServerConfig(type("rewardedVideo",
                placement("default", "", "", "bytedance bd_rv 2"),
                placement("nr", "", "", "mintegral mtg_rv_no_reward 3"),
                placement("auto", "", "", "bytedance bd_rv_no_reward 4 'autoRewardAfterSeconds':1"),
                placement("both", "", "", "mintegral mtg_rv_both 5 'autoRewardAfterSeconds':1")));
        // A returning player: the type and slots were enabled in an earlier session.
        RuntimeEnvironment.getApplication().getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("rewardedVideo", true).putBoolean("rewardedVideo_nr", true)
                .putBoolean("rewardedVideo_auto", true).putBoolean("rewardedVideo_both", true).commit();
        launchMain();
        List<String> bi = recordBi();
        Events events = new Events();
        AdManager.getInstance().addRewardedVideoListener(events);
        // The partner must be ready straight after launch, before any looper idling.
        assertTrue(AdManager.getInstance().getPartnerManager().isPartnerReadyToUse("bytedance"));
        // This reads back the flag stored before launch, not one set in this session.
        assertTrue(CocosWrapper.isRewardedVideoEnabled("both"));

        idleFor(5000);
        assertTrue(CocosWrapper.hasRewardedVideo("default"));
        CocosWrapper.showRewardedVideo("default", "p");
        // 1 s of play, then 300 ms in the ByteDance adapter and 300 ms in the wrapper.
        idleFor(1600);
        await(() -> evaluated("onZenAd3RewardedVideoAdClosed(\"default\", \"p\", true)"));

        AdRewardedVideoManager manager = AdRewardedVideoManager.getInstance();
        // nr has neither a reward callback nor an auto reward setting, so it closes unrewarded.
        manager.show("nr", "p");
        idleFor(1000);
        // No reward callback: the auto reward needs more than 1 s of wall time since the show.
        manager.show("auto", "p");
        idle();
        Thread.sleep(2000);
        idleFor(1300);
        manager.show("both", "p");
        idle();
        Thread.sleep(2000);
        idleFor(1000);

        assertEquals(Arrays.asList("opened default p", "closed default p true", "opened nr p", "closed nr p false",
                "opened auto p", "closed auto p true", "opened both p", "closed both p true"), events.list);
        assertEquals(1, count(bi, "rewardedVideo_rewarded {\"slot\":\"default\""));
        assertEquals(0, count(bi, "rewardedVideo_rewarded {\"slot\":\"nr\""));
        // both gets a network reward and an auto reward yet counts a single BI reward, the
        // once-only rule the test name states.
        assertEquals(1, count(bi, "rewardedVideo_rewarded {\"slot\":\"both\""));
    }
}
