/*
 * Turns on the rewarded video type on the debug screen's runtime tab, opens the default
 * placement's runtime screen and follows its row count as an ad is cached, shown and cached again.
 * The state they share is the SDK's placement cache: an open screen follows it, so clearing the
 * cache changes that screen's list, while a destroyed screen no longer does. A screen started for
 * a slot its type does not have finishes during create.
 */
package com.velsavan.ad.ui;

import static com.velsavan.ad.ui.DebugScreens.idle;
import static com.velsavan.ad.ui.DebugScreens.open;
import static com.velsavan.ad.ui.DebugScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdRewardedVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTabTest {
    @Test
    public void runtimePlacementShowsItsAdAndFollowsItsCache() {
        Main main = DebugScreens.launchDebugMain();
        AdManager.getInstance().showDebugView();
        ZenAdDebugActivity debug = open(main, ZenAdDebugActivity.class);
        ListView list = DebugScreens.tabList(debug, RuntimeFragment.class);
        assertEquals(3, list.getAdapter().getCount());   // type headers only, until a type is on
        // The switch in row 1 is the rewarded video header's, as the isAdTypeEnabled check below
        // confirms.
        list.getChildAt(1).findViewById(R.id.listitem_adtype_enabled).performClick();
        idle(5);   // partners start, placements appear, the SDK's cache timer loads an ad
        assertTrue(AdManager.getInstance().isAdTypeEnabled("rewardedVideo"));

        // row searches the laid-out list for the default slot under the rewardedVideo header,
        // which only exists after the idle above.
        shadowOf(list).performItemClick(row(list, "rewardedVideo", "default"));
        ZenAdRuntimePlacementActivity screen = open(debug, ZenAdRuntimePlacementActivity.class);
        ListView rows = screen.findViewById(R.id.placement_content_list);
        assertEquals(3, rows.getAdapter().getCount());   // show button, header, the cached ad
        shadowOf(rows).populateItems();
        // Row 0 holds the show button; showing takes the cached ad out, leaving two rows.
        rows.getChildAt(0).findViewById(R.id.listitem_showbutton_show).performClick();
        idle(2);
        assertEquals(2, rows.getAdapter().getCount());   // the shown ad left the cache
        // The reward comes back as a dialog whose message starts with the reward note.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("RewardedVideo - Reward Got"));
        // Five more seconds let the cache timer load a replacement ad, bringing the count back to
        // three.
        idle(5);
        assertEquals(3, rows.getAdapter().getCount());   // cached again

        // A closed screen no longer follows the placement.
        ZenAdRuntimePlacementActivity closed = Robolectric.buildActivity(ZenAdRuntimePlacementActivity.class, screen.getIntent()).setup().destroy().get();
        // The destroyed screen, built from the same intent while the ad was cached, keeps its
        // three rows while the open screen drops to two.
        AdRewardedVideoManager.getInstance().getPlacement("default").clearCachedAds();
        // idle(0) runs the posted cache updates without moving the clock forward.
        idle(0);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(3, ((ListView) closed.findViewById(R.id.placement_content_list)).getAdapter().getCount());

        // A slot the type does not have leaves nothing to show: the screen finishes.
        Intent unknown = new Intent().putExtra("adType", "interstitial").putExtra("adSlot", "nope");
        // Only create() runs, so the screen must decide to finish inside onCreate.
        assertTrue(Robolectric.buildActivity(ZenAdRuntimePlacementActivity.class, unknown).create().get().isFinishing());
    }
}
