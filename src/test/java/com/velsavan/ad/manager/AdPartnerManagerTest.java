/*
 * Checks that partners still start when the activity manager lists no running processes. The
 * shadow is given an empty list, the game launches, interstitials are enabled, and a partner
 * runtime must end up ready to use.
 */
package com.velsavan.ad.manager;

import static com.velsavan.ad.AdsTestKit.idle;
import static com.velsavan.ad.AdsTestKit.launchMain;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdPartnerManagerTest {
    @Test
    public void partnersStartWhenTheSystemListsNoProcesses() {
        // The shadow then answers null, as the platform may.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        launchMain();
        CocosWrapper.setAdTypeEnabled("interstitial", true);
        // Lets the work posted by enabling the ad type run before the check.
        idle();
        assertTrue(AdManager.getInstance().getPartnerManager().getPartnerRuntime("bytedance").getIsReadyToUse());
    }
}
