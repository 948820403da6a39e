/*
 * Checks banner handling with a config whose only type is banner2, driving CocosWrapper and
 * AdBannerManager from a launched Main. The first part shows and hides through the wrapper while
 * no banner instance ever loads; the second uses Banner2, a BannerInstanceV2 that counts as loaded
 * from construction, to see which activity's content view holds the banner view as show calls and
 * activity destruction move it.
 */
package com.velsavan.ad.manager;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.prirovik.yummy.Main;
import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdsTestKit.Events;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.po.Adunit;

import org.cocos2dx.lib.EngineLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdBannerManagerTest {
    /** A loaded banner2 instance with a plain view. */
    static class Banner2 extends BannerInstanceV2 {
        /**
         * The view is built on the ad manager's activity, so Main must be launched before any
         * Banner2 is created.
         */
        final View view = new View(AdManager.getInstance().getActivity());

        Banner2() {
            // An empty Adunit gets its partner and id by hand, and isLoaded is set directly with
            // no load step.
            super(new Adunit(), null);
            adunit.partner = "bytedance";
            adunit.id = "bd_banner2";
            isLoaded = true;
        }

        public View getBanner() { return view; }

        public float getBannerHeight() { return 50; }

        public boolean cacheImpl() { return false; }
    }

    @Test
    public void banner2ConfigShowsAndHidesThroughBannerManagerV2WithoutABannerInstance() {
        cacheServerConfig("'banner2':{'isStandardHeight':true,'placements':["
                + placement("default", "", "", "bytedance bd_banner 1") + "]}");
        Main main = launchMain();
        Events events = new Events();
        AdManager.getInstance().addBannerListener(events);
        assertFalse(CocosWrapper.isBannerShown());
        assertEquals(0, CocosWrapper.getBannerHeight(), 0);

        CocosWrapper.showBanner();
        idle();
        // BannerManagerV2 holds the banner2 default placement; the CN adapters give it no banner.
        assertNotNull(AdBannerManager.getInstance().getPlacement());
        assertEquals(0, AdBannerManager.getInstance().getPlacement().getCachedCount());
        assertTrue(CocosWrapper.isAdTypeEnabled("banner"));
        assertTrue(CocosWrapper.isBannerShown());
        assertFalse(CocosWrapper.isBannerShowing());
        // The height is 50 before any instance exists, and the pixel value scales it by display
        // density: at density 2.0 that is 50 × 2.0 = 100.
        assertEquals(50, CocosWrapper.getBannerHeight(), 0);
        assertEquals(50 * main.getResources().getDisplayMetrics().density, CocosWrapper.getBannerHeightInPixels(), 0.01);
        // Five seconds of load ticks still leave nothing showing, since no instance ever arrives.
        idleFor(5000);
        assertFalse(CocosWrapper.isBannerShowing());

        CocosWrapper.hideBanner();
        idle();
        assertFalse(CocosWrapper.isBannerShown());
        assertEquals(0, CocosWrapper.getBannerHeight(), 0);
        // Height events come only with a shown or hidden banner instance.
        assertTrue(events.list.isEmpty());
        // No evalString reached the engine at all, so no height callback went to JS either.
        assertTrue(EngineLog.argsOf("evalString").isEmpty());

        // Shown in one activity, then in another without a hide: the banner moves there.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        Banner2 banner = new Banner2();
        // A view has one parent, so after showing in other and then in main without a hide, the
        // view must end up in main's content only.
        banner.setActivity(other.get());
        assertTrue(banner.show());
        banner.setActivity(main);
        assertTrue(banner.show());
        assertSame(main.findViewById(android.R.id.content), banner.view.getParent());
        banner.hide();

        // Shown when it arrives after showBanner, it leaves with the activity it was shown in.
        AdBannerManager.getInstance().showBanner(0, other.get());
        AdBannerManager.getInstance().getPlacement().addAdInstance(banner);
        assertSame(other.get().findViewById(android.R.id.content), banner.view.getParent());
        // Destroying other detaches the view and clears the shown state the wrapper reports.
        other.destroy();
        assertNull(banner.view.getParent());
        assertFalse(CocosWrapper.isBannerShown());
    }
}
