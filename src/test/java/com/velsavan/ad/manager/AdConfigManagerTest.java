/*
 * Launches the game with a server config cached under an older SDK version and checks that the
 * bundled config is used instead. It then checks that enabling interstitials starts both partners.
 * Test devices and placement alternates come from the bundled asset. No partner runtime exists
 * until an ad type is enabled, after which both are ready. CocosWrapper.getAdInfo then lists every
 * bundled placement, with the default ones enabled and the others disabled.
 */
package com.velsavan.ad.manager;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.partner.ByteDancePartner;
import com.velsavan.ad.adapter.mintegralcn.MIntegralPartner;
import com.velsavan.ad.model.bo.Partner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
    @Test
    public void gameStartReadsBundledConfigAndEnablingStartsBothPartners() {
        // A config cached by an older SDK version is not used: the bundled asset is.
        cacheServerConfigOf("0.3.23", type("interstitial", placement("stale", "", "", "mintegral stale 1")));
        launchMain();
        AdConfigManager config = AdConfigManager.getInstance();
        AdPartnerManager partners = AdManager.getInstance().getPartnerManager();

        assertTrue(config.getTestDeviceList().contains("00000000-0000-0000-0000-000000000000"));
        assertEquals("level_end_alt", config.getInterstitialAdPlacementMap().get("level_end").alternate);
        assertNull("partners wait for an enabled ad type", partners.getPartnerRuntime("bytedance"));

        // Enabling this single ad type is enough to create both partner runtimes.
        CocosWrapper.setAdTypeEnabled("interstitial", true);
        idle();

        Partner bytedance = partners.getPartnerRuntime("bytedance");
        Partner mintegral = partners.getPartnerRuntime("mintegral");
        assertTrue(bytedance instanceof ByteDancePartner && bytedance.getIsReadyToUse());
        assertTrue(mintegral instanceof MIntegralPartner && mintegral.getIsReadyToUse());
        String info = CocosWrapper.getAdInfo();
        // Each entry has the form "type - name : enabled = flag"; only the two default placements
        // are enabled.
        for (String placement : new String[]{"interstitial - default : enabled = true",
                "interstitial - level_end : enabled = false", "interstitial - level_end_alt : enabled = false",
                "rewardedVideo - default : enabled = true", "rewardedVideo - bonus : enabled = false",
                "rewardedVideo - bonus_alt : enabled = false"}) {
            assertTrue(placement, info.contains(placement));
        }
        // No placement from the stale cached config appears in the info.
        assertFalse(info.contains("stale"));
    }
}
