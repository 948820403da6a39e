/*
 * Builds the flat row list for the placement screens: a header for each ad type followed by that
 * type's placements. The order is fixed as interstitial, rewarded video, then banner. forRuntime
 * chooses RuntimePlacementItem rows over PlacementItem rows. A header is added even when its type
 * has no placements.
 */
package com.velsavan.ad.ui;

import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.items.AdTypeItem;
import com.velsavan.ad.ui.items.ListItem;
import com.velsavan.ad.ui.items.PlacementItem;
import com.velsavan.ad.ui.items.RuntimePlacementItem;

import java.util.ArrayList;
import java.util.List;

public class PlacementListBuilder {
	public static List<ListItem> buildItems(boolean forRuntime) {
		List<ListItem> items = new ArrayList<>();

		items.add(new AdTypeItem("interstitial"));

		// Placements appear in the order getPlacementsArray returns them.
		for (Placement placement: AdInterstitialManager.getInstance().getPlacementsArray()) {
			if (forRuntime) {
				items.add(new RuntimePlacementItem(placement));
			} else {
				items.add(new PlacementItem(placement));
			}
		}

		items.add(new AdTypeItem("rewardedVideo"));

		for (Placement placement: AdRewardedVideoManager.getInstance().getPlacementsArray()) {
			if (forRuntime) {
				items.add(new RuntimePlacementItem(placement));
			} else {
				items.add(new PlacementItem(placement));
			}
		}

		items.add(new AdTypeItem("banner"));

		// Banner has a single placement with no slot. It is only added when non-null; otherwise
		// the banner header stands alone at the end of the list.
		if (AdBannerManager.getInstance().getPlacement() != null) {
			if (forRuntime) {
				items.add(new RuntimePlacementItem(AdBannerManager.getInstance().getPlacement()));
			} else {
				items.add(new PlacementItem(AdBannerManager.getInstance().getPlacement()));
			}
		}

		return items;
	}
}
