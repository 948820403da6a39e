/*
 * Shows the live state of one placement: a show button and the ad instances it has cached. The
 * intent extras adType and adSlot select the placement from the matching manager, and the banner
 * type ignores the slot. The activity listens to the placement and rebuilds the rows on the UI
 * thread whenever an instance is added or removed. For rewarded videos it also listens for the ad
 * closing and shows a reward dialog when the close reports success. Both listeners are removed in
 * onDestroy.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.items.AdInstanceItem;
import com.velsavan.ad.ui.items.ListItem;
import com.velsavan.ad.ui.items.SectionItem;
import com.velsavan.ad.ui.items.ShowButtonItem;

import java.util.ArrayList;
import java.util.List;

public class ZenAdRuntimePlacementActivity extends Activity implements AdListener, Placement.Listener {
	final String tag = "ZAD: RuntimePlacementActivity";
	Placement placement;
	ListView listView;
	/**
	 * This is the same list object handed to the adapter. refreshItems refills it in place, so the
	 * adapter sees the new rows after notifyDataSetChanged.
	 */
	List<ListItem> items;
	ContentAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_zen_ad_runtime_placement);
		String adType = this.getIntent().getStringExtra("adType");
		String adSlot = this.getIntent().getStringExtra("adSlot");
		// An unrecognised type matches no case and leaves placement null, which the check below
		// handles.
		switch (adType) {
			case "interstitial":
				placement = AdInterstitialManager.getInstance().getPlacement(adSlot);
				break;
			case "rewardedVideo":
				placement = AdRewardedVideoManager.getInstance().getPlacement(adSlot);
				// Only the rewarded-video type registers for ad callbacks, while onDestroy calls
				// removal for every type.
				AdManager.getInstance().addRewardedVideoListener(this);
				break;
			case "banner":
				placement = AdBannerManager.getInstance().getPlacement();
				break;
		}
		if (placement == null) {
			LogTool.e(tag, "no valid placement is found by type:" + adType +" slot:" + adSlot);
			// Finishing here happens before the items and adapter exist, which is why onDestroy
			// guards on a null placement.
			this.finish();
			return;
		}
		items = new ArrayList<>();
		refreshItems();
		listView = findViewById(R.id.placement_content_list);
		adapter = new ContentAdapter(items, this);
		listView.setAdapter(adapter);
		// The listener is added last, so any callback already finds items and adapter set.
		placement.addListener(this);
	}

	void refreshItems(){
		// Rebuilds rows in a fixed order: the show button, a section header, then one row per
		// cached instance in getAdInstanceArray order.
		items.clear();
		items.add(new ShowButtonItem(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is read from the placement at click time, using the same strings as
				// onCreate.
				String adType = placement.getAdType();
				switch (adType) {
					case "interstitial":
						AdInterstitialManager.getInstance().show(placement.getSlot(), null);
						break;
					case "rewardedVideo":
						AdRewardedVideoManager.getInstance().show(placement.getSlot(), null);
						break;
					case "banner":
						// Banners are shown with this activity passed as the host.
						AdBannerManager.getInstance().showBanner(
								0,
								ZenAdRuntimePlacementActivity.this);
						break;
				}
			}
		}));
		items.add(new SectionItem("cached instances:"));
		for(AdInstance adInstance: placement.getAdInstanceArray()) {
			items.add(new AdInstanceItem(adInstance));
		}
	}

	@Override
	public void onAdInstanceAdded(Placement placement, AdInstance adInstance) {
		// Placement callbacks may come from any thread. Posting keeps the list mutation and the
		// adapter notification together on the UI thread, as ListView requires.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshItems();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onAdInstanceRemoved(Placement placement) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshItems();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdManager.getInstance().removeRewardedVideoListener(this);
		if (placement != null) {
			placement.removeListener(this);
		}
	}

	@Override
	public void onAdOpened(String fromAdProviderName, String adId) {}

	@Override
	public void onAdOpenFailed(String fromAdProviderName, String adId) {}

	@Override
	public void onAdClosed(final String rewardItemType, final String itemLabel, boolean success) {
		// Only a successful close shows the reward dialog. The parameters are final so the
		// Runnable can read them.
		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(ZenAdRuntimePlacementActivity.this)
							.setTitle("Ad Callback")
							.setMessage("RewardedVideo - Reward Got: " + rewardItemType + " : " + itemLabel)
							.setPositiveButton("确定", null)
							.create().show();
				}
			});
		}
	}
}
