/*
 * Builds the ad instances of one configured unit group for a placement and drives their loading.
 * It implements AdInstanceListener and passes itself to AdInstanceCreator for each instance it
 * creates. Bidding units go to a bid group, not the local list. cache loads the list either in
 * parallel, skipping units the placement already holds or whose ecpm it rejects, or sequentially
 * in descending ecpm order, moving to the next unit when one fails. Every callback is moved to the
 * UI thread of AdManager's activity, where loaded ads go to the placement and events are posted on
 * the EventBus.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.AdInstanceEvents.AdClickedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdClosedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenFailedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdRewardedEvent;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdInstanceGroup implements AdInstanceListener {
    private static final String TAG = "ZAD:AdInstanceGroup ->";
    /**
     * Holds only the instances that do not bid; the sequential path sorts this list in place.
     */
    protected List<AdInstance> adInstanceList = new ArrayList<>();
    /**
     * Epoch milliseconds when the last sequential pass started; it is only logged.
     */
    private long lastCacheTime = 0;
    private Placement placement;
    protected String name;
    public AdunitGroup adunitGroup;
    /**
     * Position of the unit currently tried in a sequential pass, shared by cache(int),
     * cacheAdInstance and onAdLoadFailed.
     */
    private int index = 0;

    public Placement getPlacement() {
        return placement;
    }

    public String getName() {
        return name;
    }

    /**
     * With a null group only the placement is set, and name, adunitGroup and the list stay empty.
     * The field adunitGroup must be assigned before the loop because createAdInstanceBy passes it
     * to the creator. A unit whose instance cannot be created is skipped with a log.
     */
    protected AdInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        this.placement = placement;
        if (adunitGroup == null) {
            return;
        }

        this.name = adunitGroup.name;
        this.adunitGroup = adunitGroup;

        for (Adunit adunit : adunitGroup.adunits) {
            AdInstance adInstance = createAdInstanceBy(placement.getAdType(), adunit);
            if (adInstance == null) {
                LogTool.e(TAG, "AdInstanceGroup, Failed to create ad instance by adunit: " + adunit.partner + ":" + adunit.id);
                continue;
            }

            if (adunit.isBidding) {
                // A bidding group keeps its own bidding units: the placement's bid group is not
                // assigned while this group is still being built.
                (this instanceof BidInstanceGroup ? (BidInstanceGroup) this : getPlacement().getAdBidInstanceGroup()).registerBidInstance(adInstance);
                LogTool.e(TAG, "AdInstanceGroup, register bidding instance on ad unit: "
                        + adunit.partner + ":" + adunit.id + " to placement.getAdBidInstanceGroup()");
            } else {
                adInstanceList.add(adInstance);
            }
        }
    }

    /**
     * Returns null for a null group and for a group without bidding that has no units. The bidding
     * check comes first, so a bidding group reaches BidInstanceGroup.create even with no units.
     */
    public static AdInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        if (adunitGroup == null) {
            return null;
        }

        if (adunitGroup.isBiddingGroup) {
            return BidInstanceGroup.create(placement, adunitGroup);
        }

        if (adunitGroup.adunits == null || adunitGroup.adunits.isEmpty()) {
            return null;
        }

        return new AdInstanceGroup(placement, adunitGroup);
    }

    /**
     * Chooses a creator from the placement's ad type string. Banners are created without the
     * group, and any unknown type returns null.
     */
    protected AdInstance createAdInstanceBy(String adType, Adunit adunit) {
        if ("interstitial".equals(adType)) {
            return AdInstanceCreator.createInterstitial(adunit, this, adunitGroup);
        } else if ("rewardedVideo".equals(adType)) {
            return AdInstanceCreator.createRewardedVideo(adunit, this, adunitGroup);
        } else if ("banner".equals(adType)) {
            return AdInstanceCreator.createBannerV2(adunit, this);
        } else {
            LogTool.e(TAG, "Failed to createAdInstanceBy: " + adunit.partner + ":" + adunit.id);
        }

        return null;
    }

    public void cache() {
        String logMessage = "AdInstanceGroup " + placement.getAdType() + ", " + placement.getSlot() + ", " + adunitGroup.name + " start cache...";
        logMessage += ",  lastCacheTime : " + FormatTool.formatDate(lastCacheTime);
        LogTool.e(TAG, logMessage + ",    isSequentialCache : " + adunitGroup.isSequentialCache);

        // The list can be empty, for example when every unit of the group is bidding.
        if (adInstanceList == null || adInstanceList.isEmpty()) {
            return;
        }

        // A sequential pass starts only when no instance is loading: index goes back to 0 and the
        // sort puts the highest ecpm first. Later units are tried only from the failure paths
        // below.
        if (adunitGroup.isSequentialCache) {
            if (!isLoading()) {
                index = 0;
                Collections.sort(adInstanceList);
                cache(index);
                lastCacheTime = Calendar.getInstance().getTimeInMillis();
            } else {
                LogTool.e(TAG,
                        "AdInstanceGroup " + placement.getAdType() + "-" + placement.getSlot()
                                + " cache failed... because last cache is in loading.");
            }
        } else {
            // Parallel mode starts every eligible instance at once and ignores the errors that
            // checkAndCache returns.
            for (AdInstance adInstance : adInstanceList) {
                if (getPlacement().hasCachedAdInstance(adInstance)) {
                    LogTool.e("ZAD:", "Cache ad failed, because adunit already exist in loaded pool. " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
                    continue;
                }

                // Bidding units bypass the placement's ecpm check.
                if (!adInstance.adunit.isBidding && !getPlacement().checkEcpmCacheable(adInstance.adunit.ecpm)) {
                    LogTool.e("ZAD:", "Cache ad failed, because adunit has lower price "
                            + adInstance.getAdType() + "[" + adInstance.adunit.partner + "] : " + adInstance.adunit.id);
                    continue;
                }

                adInstance.checkAndCache();
            }
        }
    }

    /**
     * The index must be within the list; every caller checks it against the size first.
     */
    private void cache(int index) {
        AdInstance instance = adInstanceList.get(index);
        LogTool.e(TAG, "    cache index : " + index + ", " + instance.adunit.partner + ", " + instance.adunit.id);

        cacheAdInstance(instance);
    }

    /**
     * A unit skipped here because it is already held or below the ecpm check ends the sequential
     * pass, because these returns do not advance index.
     */
    private void cacheAdInstance(AdInstance adInstance) {
        if (adInstance == null) {
            LogTool.e(TAG, "cacheAdInstance failed, adInstance is null");
            return;
        }

        if (getPlacement().hasCachedAdInstance(adInstance)) {
            LogTool.e("ZAD:", "Cache ad failed, because adunit already exist in loaded pool. " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
            return;
        }

        if (!adInstance.adunit.isBidding && !getPlacement().checkEcpmCacheable(adInstance.adunit.ecpm)) {
            LogTool.e("ZAD:", "Cache ad failed, because adunit has lower price "
                    + adInstance.getAdType() + "[" + adInstance.adunit.partner + "] : " + adInstance.adunit.id);
            return;
        }

        AdError adError = adInstance.checkAndCache();
        if (adError == null) {
            return;
        }

        LogTool.e(TAG, adError.getErrorMessage());
        // Only codes 2 and 3 move on at once, and codes 0 and 1 (loading, showing) stop the pass.
        // In a list of three, a code-2 failure at index 0 tries index 1 straight away within this
        // call.
        if ((2 == adError.getErrorCode() || 3 == adError.getErrorCode())
                && adunitGroup.isSequentialCache) {
            if (++index < adInstanceList.size()) {
                cache(index);
            }
        }
    }

    private boolean isLoading() {
        Iterator<AdInstance> iterator = adInstanceList.iterator();
        AdInstance adInstance = null;
        while (iterator.hasNext()) {
            adInstance = iterator.next();
            if (adInstance.isLoading()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAdLoadSucceed(final AdInstance adInstance) {
        // AdManager must hold an activity whenever a callback arrives, since every callback here
        // calls runOnUiThread on it.
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placement.addAdInstance(adInstance);
            }
        });
    }

    @Override
    public void onAdLoadFailed(final AdInstance adInstance, final AdError adError) {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every failure, including the code-5 timeout from AdInstance, advances the pass.
                // In a list of three, a failure at index 2 makes index 3, which is not below 3, so
                // the pass ends.
                if (adunitGroup.isSequentialCache) {
                    if (++index < adInstanceList.size()) {
                        cache(index);
                    }
                }

                // These flags are cleared on the failed instance only after the next unit has been
                // started.
                adInstance.isLoading = false;
                adInstance.isLoaded = false;
            }
        });
    }

    @Override
    public void onAdOpened(final AdInstance adInstance) {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogTool.e(TAG, placement.getAdType() + " onAdOpened : " + adInstance);
                EventBus.getDefault().post(new AdOpenedEvent(adInstance, AdInstanceGroup.this));
            }
        });
    }

    @Override
    public void onAdOpenFailed(final AdInstance adInstance) {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogTool.e(TAG, placement.getAdType() + " onAdOpenFailed : " + adInstance);
                EventBus.getDefault().post(new AdOpenFailedEvent(adInstance, AdInstanceGroup.this));
                // An ad that fails to open is removed from the placement.
                placement.removeInstance(adInstance);
            }
        });
    }

    @Override
    public void onAdRewarded(final AdInstance adInstance) {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogTool.e(TAG, placement.getAdType() + " onAdRewarded : " + adInstance);
                EventBus.getDefault().post(new AdRewardedEvent(adInstance, AdInstanceGroup.this));
            }
        });
    }

    @Override
    public void onAdClicked(final AdInstance adInstance) {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogTool.e(TAG, placement.getAdType() + " onAdClicked : " + adInstance);
                EventBus.getDefault().post(new AdClickedEvent(adInstance, AdInstanceGroup.this));
            }
        });
    }

    @Override
    public void onAdClosed(final AdInstance adInstance) {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogTool.e(TAG, placement.getAdType() + " onAdClosed : " + adInstance);
                EventBus.getDefault().post(new AdClosedEvent(adInstance, AdInstanceGroup.this));
                // After a close, the ad is dropped from the placement and the placement is told to
                // cache again through cacheWithoutLoadInterval.
                placement.removeInstance(adInstance);

                placement.cacheWithoutLoadInterval();
            }
        });
    }
}
