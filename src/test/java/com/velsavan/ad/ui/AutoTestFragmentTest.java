/*
 * Checks the debug auto-test tab's log when caching all interstitial ads and then all banner ads.
 * It also checks that the tab unsubscribes from the default EventBus when it is removed. The game
 * is launched in debug mode, interstitials are enabled, and the debug activity is opened on its
 * auto-test tab. idle is called between steps so loads and results can arrive.
 */
package com.velsavan.ad.ui;

import static com.velsavan.ad.ui.DebugScreens.idle;
import static com.velsavan.ad.ui.DebugScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoTestFragmentTest {
    @Test
    public void cacheTestButtonsLogEachTestEvent() {
        Main main = DebugScreens.launchDebugMain();
        AdManager.getInstance().setAdTypeEnabled("interstitial", true);   // the game turns ads on
        AdManager.getInstance().showDebugView();
        ZenAdDebugActivity debug = open(main, ZenAdDebugActivity.class);
        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.debug_menu_autotest);
        idle(0);
        // Taking the root view keeps the lookups within the tab that holds the button.
        View tab = debug.findViewById(R.id.test_cache_all_inter_ad).getRootView();
        TextView log = tab.findViewById(R.id.auto_test_info);

        tab.findViewById(R.id.test_cache_all_inter_ad).performClick();
        idle(1);   // the stand-in networks answer each load
        String text = log.getText().toString();
        // one type, three placements, their three groups and five units each start and finish
        assertEquals(12, text.split("Test started: ").length - 1);
        // The regex counts only finishes that passed.
        assertEquals(12, text.split("Test finished: .* with result: true").length - 1);
        assertTrue(text.startsWith("\nTest started: interstitial\nTest started: interstitial - "));
        assertTrue(text.contains("Test finished: mintegral:placeholder-mintegral-inter-level-end-alt with result: true\nTest desc: ad instance load succeed."));
        assertTrue(text.contains("Test finished: interstitial with result: true\nTest desc: \n"));
        // Tab-separated summary lines count units per partner: two and three, the five loaded.
        assertTrue(text.contains("interstitial\tbytedance\t2\n") && text.contains("interstitial\tmintegral\t3\n"));

        tab.findViewById(R.id.test_cache_all_banner_ad).performClick();   // no banner placements
        // The banner run finishes at once, so the log is read without idling.
        assertTrue(log.getText().toString().startsWith("\nTest started: banner\nTest finished: banner with result: true"));

        // The tab's subscription ends with its view.
        Fragment autoTest = debug.getSupportFragmentManager().getFragments().get(1);
        assertTrue(autoTest instanceof AutoTestFragment);
        debug.getSupportFragmentManager().beginTransaction().remove(autoTest).commitNow();
        // Removing the fragment must drop its EventBus registration.
        assertFalse(EventBus.getDefault().isRegistered(autoTest));
    }
}
