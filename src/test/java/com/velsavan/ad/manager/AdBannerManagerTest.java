package com.velsavan.ad.manager;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import com.prirovik.yummy.Main;
import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdsTestKit.Events;

import org.cocos2dx.lib.EngineLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerManagerTest {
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
        assertEquals(50, CocosWrapper.getBannerHeight(), 0);
        assertEquals(50 * main.getResources().getDisplayMetrics().density, CocosWrapper.getBannerHeightInPixels(), 0.01);
        idleFor(5000);
        assertFalse(CocosWrapper.isBannerShowing());

        CocosWrapper.hideBanner();
        idle();
        assertFalse(CocosWrapper.isBannerShown());
        assertEquals(0, CocosWrapper.getBannerHeight(), 0);
        // Height events come only with a shown or hidden banner instance.
        assertTrue(events.list.isEmpty());
        assertTrue(EngineLog.argsOf("evalString").isEmpty());
    }
}
