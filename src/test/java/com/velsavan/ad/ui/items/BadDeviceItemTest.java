/*
 * Checks the bad device manager's checkbox on the debug config tab: unchecking it disables the
 * manager, stores false under its preference key and lifts a partner's ban. Interstitial ads are
 * turned on before the debug screen opens, and the first partner is banned by hand, as a server
 * ban would. Results are then read from the manager, the ad preferences and the partner object.
 */
package com.velsavan.ad.ui.items;

import static com.velsavan.ad.ui.DebugScreens.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.BadDeviceManager;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.ui.ConfigFragment;
import com.velsavan.ad.ui.DebugScreens;
import com.velsavan.ad.ui.ZenAdDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadDeviceItemTest {
    @Test
    public void uncheckingTheBadDeviceManagerIsStoredAndLiftsBans() {
        Main main = DebugScreens.launchDebugMain();
        AdManager.getInstance().setAdTypeEnabled("interstitial", true);   // the game turns ads on
        AdManager.getInstance().showDebugView();
        ZenAdDebugActivity debug = open(main, ZenAdDebugActivity.class);
        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.debug_menu_config);
        ListView list = DebugScreens.tabList(debug, ConfigFragment.class);
        Partner bytedance = AdManager.getInstance().getPartnerManager().getPartnerRuntime("bytedance");
        bytedance.setBanned(true);   // as a server ban does
        assertTrue(bytedance.getIsBanned());

        // Row 1 of the config list holds the manager's checkbox, which starts checked.
        CheckBox box = list.getChildAt(1).findViewById(R.id.baddevicemgr_isenabled);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(BadDeviceManager.getInstance().isEnabled());
        // The default here is true, so the assertion passes only when false was actually written.
        assertFalse(AdConfigManager.getInstance().getAdPreferences().getBoolean("baddevice.manager.enabled", true));
        // The ban set above is gone as soon as the manager is unchecked.
        assertFalse(bytedance.getIsBanned());   // outside production a disabled manager bans nothing
    }
}
