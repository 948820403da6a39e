/*
 * Checks that a banner which finishes loading while hidden is attached on the next show. A custom
 * instance creator returns a test banner whose load stays pending until the test reports success.
 * The test calls onAdLoadSucceed between a hide and a second show, then expects the banner view to
 * have a parent.
 */
package com.velsavan.ad.manager.banner;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import android.view.View;

import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstanceV1;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.partner.PartnerInstanceCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerV1Test {
    /** A banner whose load the test finishes. */
    static class Banner1 extends BannerInstanceV1 {
        /**
         * Created against the ad manager's activity, so the banner exists only after launch.
         */
        final View view = new View(AdManager.getInstance().getActivity());

        Banner1(Adunit adunit, AdInstanceListener listener) {
            super(adunit, listener);
        }

        public View getBanner() { return view; }

        /**
         * Readiness follows the base class's isLoaded flag.
         */
        public boolean isReady() { return isLoaded; }

        protected boolean showImpl() { return false; }

        public void releaseAd() {}

        /**
         * Reports the load as started; nothing in this class completes it, so the test does.
         */
        public boolean cacheImpl() { return true; }

        protected void checkAndCacheImpl() { cache(); }
    }

    @Test
    public void aBannerLoadedWhileHiddenAppearsOnTheNextShow() {
        // A single banner unit, cached as the server's answer before launch.
        cacheServerConfig("'banner':{'adunits':[{'partner':'bytedance','id':'bd_v1','ecpm':1,'duration':30}]}");
        launchMain();
        final Banner1[] banner = new Banner1[1];
        // Installed after launch and before the first show, so the banner the manager creates is
        // the test's own, captured in banner[0].
        AdInstanceCreator.setInstanceCreator(new PartnerInstanceCreator(AdManager.getInstance().getCustomizer()) {
            public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
                return banner[0] = new Banner1(adunit, listener);
            }
        });
        CocosWrapper.showBanner();
        idle();
        // The first show began a load that is still pending.
        assertTrue(banner[0].isLoading());
        CocosWrapper.hideBanner();
        idle();
        banner[0].onAdLoadSucceed();
        CocosWrapper.showBanner();
        idle();
        assertNotNull(banner[0].view.getParent());
    }
}
