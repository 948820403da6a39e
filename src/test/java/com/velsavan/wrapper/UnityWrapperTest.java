/*
 * Runs the ad wrappers from a plain activity, first before init and then after it. Each call made
 * before init is refused with a log line under the "ZAD:" tag, and hasInterstitial gives false.
 * The refusals are compared in call order, so the sequence of calls matters. setUserId is not
 * refused and reaches AdManager. After init with three Events collectors, the test shows an
 * interstitial, shows and hides a banner, and opens the debug view. It checks the events, banner
 * sizes and the started activity.
 */
package com.velsavan.wrapper;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdsTestKit.Events;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.ui.ZenAdDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
    @Test
    public void unityGameRunsAdsAfterInitAndIsRefusedBefore() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        game.setContentView(new FrameLayout(game));

        WrapperBase.showInterstitial("default", "p");
        WrapperBase.setAdTypeEnabled("interstitial", true);
        WrapperBase.showBanner();
        WrapperBase.setAdjustId("adj");
        WrapperBase.showDebugView();
        assertFalse(WrapperBase.hasInterstitial("default"));
        List<String> refused = new ArrayList<>();
        // Strips the shared suffix so only method names remain. The list must hold exactly these
        // five in call order, so hasInterstitial logs nothing under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZAD:")) {
            refused.add(item.msg.replace(" failed, UnityWrapper init should be called first.", ""));
        }
        assertEquals(Arrays.asList("showInterstitial", "setAdTypeEnabled", "showBanner", "setAdjustId", "showDebugView"), refused);
        // Accepted before init, unlike the calls above: the id reaches AdManager directly.
        WrapperBase.setUserId("player-1");
        assertEquals("player-1", AdManager.getInstance().getUserId());

        Events inter = new Events();
        Events banner = new Events();
        // The first collector receives the interstitial events checked below; the third is the
        // banner collector, which must stay empty.
        UnityWrapper.init(game, false, "udid-1", inter, new Events(), banner);
        idle();
        assertSame(game, AdManager.getInstance().getActivity());
        WrapperBase.setAdTypeEnabled("interstitial", true);
        WrapperBase.setInterstitialEnabled("level_end", true);
        idleFor(5000);
        assertTrue(WrapperBase.isInterstitialEnabled("level_end"));
        assertTrue(WrapperBase.hasInterstitial("default"));
        // The ad info text holds one line per placement in this form, showing the placement
        // enabled above.
        assertTrue(WrapperBase.getAdInfo().contains("interstitial - level_end : enabled = true"));

        WrapperBase.showInterstitial("default", "p");
        idleFor(1000);
        // Waits until both the opened and the closed event have been recorded before comparing the
        // list.
        await(() -> inter.list.size() == 2);
        assertEquals(Arrays.asList("opened default p", "closed default p false"), inter.list);
        // False means the interstitial listener was called off the main thread.
        assertFalse(inter.onMainThread);

        // The bundled config has no banner2, so BannerManagerV1 runs; the CN adapters make no banner.
        WrapperBase.showBanner();
        idle();
        assertNull(AdBannerManager.getInstance().getPlacement());
        assertTrue(WrapperBase.isBannerShown());
        assertFalse(WrapperBase.isBannerShowing());
        // The banner reports as shown with height 42 even though no placement was made.
        assertEquals(42, WrapperBase.getBannerHeight(), 0);
        // Pixels are the height times the display density; at density 1.5 this would be 63.0.
        assertEquals(42 * game.getResources().getDisplayMetrics().density, WrapperBase.getBannerHeightInPixels(), 0.01);
        WrapperBase.hideBanner();
        idle();
        assertFalse(WrapperBase.isBannerShown());
        // Hiding resets the height to 0, and the banner collector received no events for the whole
        // show and hide.
        assertEquals(0, WrapperBase.getBannerHeight(), 0);
        assertTrue(banner.list.isEmpty());

        WrapperBase.setAdjustId("adj-1");
        WrapperBase.showDebugView();
        idle();
        assertEquals("adj-1", AdManager.getInstance().getAdjustId());
        // showDebugView starts ZenAdDebugActivity from the game activity; the shadow records the
        // intent instead of launching it.
        assertEquals(ZenAdDebugActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
