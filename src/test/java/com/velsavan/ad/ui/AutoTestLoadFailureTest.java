/*
 * Checks that a failing interstitial load in the debug auto test ends its test once. The cached
 * config has one unit whose load fails. The cache-all button is clicked and the looper idled past
 * the load timeout. The log must then hold exactly four finish lines, one each for the type,
 * placement, group and unit.
 */
package com.velsavan.ad.ui;

import static com.velsavan.ad.AdsTestKit.cacheServerConfig;
import static com.velsavan.ad.AdsTestKit.placement;
import static com.velsavan.ad.AdsTestKit.type;
import static com.velsavan.ad.ui.DebugScreens.idle;
import static com.velsavan.ad.ui.DebugScreens.open;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoTestLoadFailureTest {
    @Test
    public void aFailedLoadFinishesItsTestOnce() {
        cacheServerConfig(type("interstitial", placement("default", "", "", "bytedance bd_fail_load 1")));
        Main main = DebugScreens.launchDebugMain();
        // Interstitials are enabled before the debug view opens, so the cache-all run has a type
        // to test.
        AdManager.getInstance().setAdTypeEnabled("interstitial", true);
        AdManager.getInstance().showDebugView();
        ZenAdDebugActivity debug = open(main, ZenAdDebugActivity.class);
        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.debug_menu_autotest);
        idle(0);
        debug.findViewById(R.id.test_cache_all_inter_ad).performClick();
        idle(15);   // past the load timeout
        String text = ((TextView) debug.findViewById(R.id.auto_test_info)).getText().toString();
        // the type, its placement, group and unit
        assertEquals(text, 4, text.split("Test finished: ").length - 1);
    }
}
