/*
 * Opens the partner blocking screen from the first row of the debug screen's config tab and checks
 * that tapping a partner row flips both its checkbox icon and the partner manager's config switch.
 * The icon helper lays out the list rows so a row's image can be compared with the drawable
 * resource it was made from. Closing uses the first child of the list's parent.
 */
package com.velsavan.ad.ui;

import static com.velsavan.ad.ui.DebugScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.wrapper.WrapperBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockPartnerActivityTest {
    /**
     * populateItems lays out the adapter's rows so getChildAt(row) returns a view;
     * getCreatedFromResId gives the drawable's resource id to compare with R.drawable constants.
     */
    static int icon(ListView list, int row) {
        shadowOf(list).populateItems();
        ImageView image = list.getChildAt(row).findViewById(R.id.enabled_image_view);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAPartnerFlipsItsDebugSwitchAndIcon() {
        Main main = DebugScreens.launchDebugMain();
        WrapperBase.showDebugView();
        ZenAdDebugActivity debug = open(main, ZenAdDebugActivity.class);
        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.debug_menu_config);
        // The config tab's first row starts BlockPartnerActivity, picked up by open below.
        shadowOf(DebugScreens.tabList(debug, ConfigFragment.class)).performItemClick(0);
        BlockPartnerActivity screen = open(debug, BlockPartnerActivity.class);

        ListView list = screen.findViewById(R.id.partner_list_view);
        AdPartnerManager partners = AdManager.getInstance().getPartnerManager();
        assertEquals(R.drawable.ic_partner_check_box_on, icon(list, 0));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString().startsWith("bytedance - "));
        // A tap flips only the tapped row: row 0 turns to the normal icon and its partner is
        // disabled by config while row 1 stays on; a second tap restores both.
        shadowOf(list).performItemClick(0);
        assertEquals(R.drawable.ic_partner_check_box_normal, icon(list, 0));
        assertEquals(R.drawable.ic_partner_check_box_on, icon(list, 1));
        assertFalse(partners.isPartnerEnabledByConfig("bytedance"));   // its ads stop caching
        shadowOf(list).performItemClick(0);
        assertEquals(R.drawable.ic_partner_check_box_on, icon(list, 0));
        assertTrue(partners.isPartnerEnabledByConfig("bytedance"));

        ((ViewGroup) list.getParent()).getChildAt(0).performClick();   // Close
        // The close control finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
