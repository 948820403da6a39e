/*
 * Opens the debug screen, switches to its config tab and walks its list: the partner count and
 * device rows, switching on the interstitial type, turning on one of its placements, and opening
 * that placement's unit screen. Placement rows are found with DebugScreens.row, which matches a
 * slot's title under its type header, so rows added after the type is turned on are located by
 * text rather than fixed position. The default placement's switch must stay disabled.
 */
package com.velsavan.ad.ui;

import static com.velsavan.ad.ui.DebugScreens.idle;
import static com.velsavan.ad.ui.DebugScreens.open;
import static com.velsavan.ad.ui.DebugScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTabTest {
    /**
     * Reads the text of a TextView inside a row; an id missing from the row makes findViewById
     * return null and getText throw a NullPointerException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void configTabSwitchesPlacementsAndOpensTheirUnits() {
        Main main = DebugScreens.launchDebugMain();
        AdManager.getInstance().showDebugView();
        ZenAdDebugActivity debug = open(main, ZenAdDebugActivity.class);
        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.debug_menu_config);
        ListView list = DebugScreens.tabList(debug, ConfigFragment.class);
        assertEquals("2/2 enabled (debug mode)", text(list.getChildAt(0), R.id.adpartners_count));
        assertTrue(text(list.getChildAt(1), R.id.device_id).startsWith(Build.DEVICE));
        assertEquals(5, list.getAdapter().getCount());   // partners, bad device, three type headers

        list.getChildAt(2).findViewById(R.id.listitem_adtype_enabled).performClick();   // interstitial on
        // Idling one second lets the type switch take effect and its placement rows appear before
        // row searches for them.
        idle(1);
        assertTrue(AdManager.getInstance().isAdTypeEnabled("interstitial"));
        // The placement title shows the slot and its target slot joined by an arrow, so the search
        // must match that whole string.
        int levelEnd = row(list, "interstitial", "level_end -> level_end_alt");
        // The placement starts off even though its type is now on, so its own switch is what turns
        // it on.
        assertFalse(AdManager.getInstance().isInterstitialEnabled("level_end"));
        list.getChildAt(levelEnd).findViewById(R.id.listitem_placement_isenable).performClick();
        assertTrue(AdManager.getInstance().isInterstitialEnabled("level_end"));
        // the default placement's switch shows it on and cannot be flipped
        View defaultSwitch = list.getChildAt(row(list, "interstitial", "default")).findViewById(R.id.listitem_placement_isenable);
        assertFalse(defaultSwitch.isEnabled());

        // Tapping the row itself, not its switch, starts the unit screen for this placement.
        shadowOf(list).performItemClick(levelEnd);
        ZenAdConfigPlacementActivity units = open(debug, ZenAdConfigPlacementActivity.class);
        ListView unitList = units.findViewById(R.id.placement_content_list);
        shadowOf(unitList).populateItems();
        // Three rows: the "main" section header, then the two units shown by partner and by unit
        // id.
        assertEquals(3, unitList.getChildCount());
        assertEquals("main", text(unitList.getChildAt(0), R.id.section_title));
        assertEquals("bytedance", text(unitList.getChildAt(1), R.id.adunit_partner));
        assertEquals("placeholder-mintegral-inter-level-end", text(unitList.getChildAt(2), R.id.adunit_id));
    }

}
