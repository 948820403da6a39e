/*
 * Holds the runtime state of one ad placement. It tries to build an instance group for each
 * configured adunit group, limits how often those groups are asked to load, and keeps loaded ads
 * in a sorted concurrent set capped by maxCacheCount. Groups push loaded ads in through
 * addAdInstance, and callers read them through getTopAdInstance, hasAd and the other queries. Each
 * add or removal notifies the registered listeners and posts a debug-view refresh on the default
 * EventBus. The enabled flag is saved to private shared preferences, and switching it off drops
 * the cached ads that are not showing.
 */
package com.velsavan.ad.model.bo;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListSet;

import org.greenrobot.eventbus.EventBus;

public class Placement {
    private static final String TAG = "ZAD:Placement ->";

    /**
     * Removal callbacks carry no instance, so a listener has to re-read the placement (for example
     * getCachedCount) to see what changed; clearCachedAds fires a single callback even when it
     * removes several ads.
     */
    public interface Listener {
        void onAdInstanceAdded(Placement placement, AdInstance addedInstance);

        void onAdInstanceRemoved(Placement placement);
    }


    protected List<Listener> mListeners;

    /**
     * Keyed by adunit group name from the configuration; a bidding group created lazily by
     * getAdBidInstanceGroup is added here under its own name, so cache() reaches it as well.
     */
    protected Map<String, AdInstanceGroup> adInstanceGroupMap;

    /**
     * If several configured groups are marked as bidding, each one replaces this field in turn,
     * but all of them stay in adInstanceGroupMap.
     */
    private BidInstanceGroup adBidInstanceGroup;

    private String adType;
    private String slot;
    private int maxCacheCount;
    private String alternate;
    private ConcurrentSkipListSet<AdInstance> adInstanceSet;
    private AdPlacement adPlacement;
    /**
     * Zero means no load has been recorded, so the next checkCacheable passes the 60-second
     * interval test.
     */
    private long lastCacheTime = 0;
    private boolean isEnabled;
    SharedPreferences sharedPreferences;

    private Placement(String adType, AdPlacement adPlacement) {
        mListeners = new ArrayList<>();
        adInstanceGroupMap = new HashMap<>();
        adBidInstanceGroup = null;
        adInstanceSet = new ConcurrentSkipListSet<>();
        this.adType = adType;
        this.slot = adPlacement.slot;
        this.maxCacheCount = adPlacement.maxCacheCount;
        this.alternate = adPlacement.alternate;
        this.adPlacement = adPlacement;

        Context context = AdManager.getInstance().getActivity();
        // Uses the activity that AdManager holds at construction time; a Placement cannot be built
        // before AdManager has one.
        sharedPreferences = context.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);

        for (Map.Entry<String, AdunitGroup> entry : adPlacement.adunitGroup.entrySet()) {
            AdunitGroup adunitGroup = entry.getValue();
            // The map key is copied into the group object so the group knows the name it is
            // registered under.
            adunitGroup.name = entry.getKey();
            AdInstanceGroup instanceGroup;
            if (adunitGroup.isBiddingGroup) {
                adBidInstanceGroup  = BidInstanceGroup.create(this, adunitGroup);
                instanceGroup = adBidInstanceGroup;
            } else {
                instanceGroup = AdInstanceGroup.create(this, adunitGroup);
            }

            // A group whose create call returns null is left out of the map, and cache() never
            // reaches it.
            if (instanceGroup != null) {
                adInstanceGroupMap.put(entry.getKey(), instanceGroup);
            }
        }
    }

    /**
     * Returns null instead of throwing when adType, the placement or its adunit group map is null,
     * or when that map is empty, so callers must check the result.
     */
    public static Placement create(String adType, AdPlacement adPlacement) {
        Placement result = null;
        if (adType != null && adPlacement != null && adPlacement.adunitGroup != null && !adPlacement.adunitGroup.isEmpty()) {
            result = new Placement(adType, adPlacement);
        }

        return result;
    }

    public AdPlacement getAdPlacement() {
        return adPlacement;
    }

    /**
     * When no bidding group was configured, one is created on first request and registered in
     * adInstanceGroupMap, which changes what later cache() calls load.
     */
    public BidInstanceGroup getAdBidInstanceGroup() {
        if (adBidInstanceGroup == null) {
            adBidInstanceGroup = BidInstanceGroup.create(this);
            adInstanceGroupMap.put(adBidInstanceGroup.getName(), adBidInstanceGroup);
        }
        return adBidInstanceGroup;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The placement whose slot is "default" always counts as enabled, whatever setEnabled stored.
     */
    public boolean isEnabled() {
        return isDefault() || isEnabled;
    }

    public boolean isDefault() {
        return "default".equals(slot);
    }

    /**
     * The early return skips the preference write and the cache side effects when the value is
     * unchanged.
     */
    public void setEnabled(boolean enable) {
        if (isEnabled == enable) {
            return;
        }

        isEnabled = enable;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key combines ad type and slot, e.g. "rewardedVideo_default"; commit writes
        // synchronously before the cache is reset or cleared.
        editor.putBoolean(getAdType() + "_" + getSlot(), enable);
        editor.commit();

        // Enabling zeroes the load timestamp so the next cache() call is not held back by the
        // 60-second interval; disabling empties the cache except for ads still on screen.
        if (isEnabled) {
            resetCacheTime();
        } else {
            clearCachedAds();
        }

        LogTool.e(TAG, "setPlacement:" + getSlot() + " of type: " + getAdType() + (enable ? "enabled" : "disabled"));
    }

    public void resetCacheTime() {
        lastCacheTime = 0;
    }

    public String getAdType() {
        return adType;
    }

    public String getSlot() {
        return slot;
    }

    public String getAlternate() {
        return alternate;
    }

    public int getCachedCount() {
        return adInstanceSet.size();
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public AdInstance[] getAdInstanceArray() {
        AdInstance[] adInstances = new AdInstance[adInstanceSet.size()];
        return adInstanceSet.toArray(adInstances);
    }

    /**
     * Synchronized so the contains check, the insert and the eviction of the last element happen
     * as one step for concurrent callers.
     */
    public synchronized void addAdInstance(AdInstance adInstance) {
        if (adInstanceSet.contains(adInstance)) {
            return;
        }

        adInstanceSet.add(adInstance);
        for (Listener listener : mListeners) {
            listener.onAdInstanceAdded(this, adInstance);
        }

        // A maxCacheCount of zero or less means no cap; e.g. with a cap of 2 and a third ad added,
        // the size becomes 3 and the last element in set order is evicted, which may be the ad
        // just added.
        if (maxCacheCount > 0 && adInstanceSet.size() > maxCacheCount) {
            // The added-listeners have already been told about the new ad before this eviction, so
            // they see an add followed by a removal.
            AdInstance instance = adInstanceSet.pollLast();
            instance.resetAdStatus();
            for (Listener listener : mListeners) {
                listener.onAdInstanceRemoved(this);
            }
        }

        EventBus.getDefault().post(new RefreshDebugViewMessage());
        // The tracking event is built after any eviction, so its count and instance list show the
        // set as it was left.
        BiEvent biEvent = getPlacementAdTracker("adinstance_enqueue");
        biEvent.setAdUnit(adInstance.adunit);
        biEvent.send();
    }

    private BiEvent getPlacementAdTracker(String eventId) {
        BiEvent biEvent = new BiEvent(eventId);
        biEvent.put("slot", slot);
        biEvent.put("adType", adType);
        biEvent.put("maxCacheCount", maxCacheCount);
        biEvent.put("currentCacheCount", adInstanceSet.size());
        biEvent.put("isEnabled", isEnabled());
        AdInstance[] adInstances = new AdInstance[adInstanceSet.size()];
        adInstances = adInstanceSet.toArray(adInstances);
        biEvent.putInstances("adInstanceSet", adInstances);
        return biEvent;
    }

    /**
     * Status is reset and listeners are notified even when the instance was not in the set.
     */
    public void removeInstance(AdInstance adInstance) {
        adInstance.resetAdStatus();
        adInstanceSet.remove(adInstance);
        for (Listener listener : mListeners) {
            listener.onAdInstanceRemoved(this);
        }

        EventBus.getDefault().post(new RefreshDebugViewMessage());
    }

    /**
     * The early return on an empty set avoids notifying listeners about a change that did not
     * happen.
     */
    public void clearCachedAds() {
        if (adInstanceSet.size() == 0) {
            return;
        }

        Iterator<AdInstance> it = adInstanceSet.iterator();
        while (it.hasNext()) {
            AdInstance adInstance = it.next();
            // Ads that are showing stay cached so an ad on screen keeps its state.
            if (!adInstance.isShowing) {
                adInstance.resetAdStatus();
                it.remove();
            }
        }
        for (Listener listener : mListeners) {
            listener.onAdInstanceRemoved(this);
        }

        //刷新debug布局
        EventBus.getDefault().post(new RefreshDebugViewMessage());
    }

    /**
     * Unlike clearCachedAds, this notifies listeners and posts a refresh once for each removed ad;
     * removing while iterating is allowed because the skip-list set's iterator is weakly
     * consistent.
     */
    private void clearInvalidAds() {
        for (AdInstance instance : adInstanceSet) {
            if (!instance.isReady() && !instance.isShowing()) {
                adInstanceSet.remove(instance);
                for (Listener listener : mListeners) {
                    listener.onAdInstanceRemoved(this);
                }

                EventBus.getDefault().post(new RefreshDebugViewMessage());

                LogTool.e(TAG, "Removed expired ad :" + instance);
            }
        }
    }

    public AdInstance getTopAdInstance() {
        return getTopAdInstance(0);
    }

    /**
     * Walks the set from its first element and collects the leading run whose ecpm never falls
     * below the running target, then picks one of them at random. For example, ecpm values 5, 5, 3
     * with a floor of 0 raise the target to 5, collect both 5s, stop at 3, and return one of the
     * two. If the first element is below the floor, null is returned.
     */
    public AdInstance getTopAdInstance(double ecpmFloor) {
        AdInstance ret = null;

        if (adInstanceSet.size() > 0) {
            List<AdInstance> currentAdInstances = new ArrayList<>();
            double targetECPM = ecpmFloor;
            for (AdInstance currentInstance : adInstanceSet) {
                if (currentInstance.adunit.ecpm >= targetECPM) {
                    targetECPM = currentInstance.adunit.ecpm;
                    currentAdInstances.add(currentInstance);
                } else {
                    break;
                }
            }

            if (currentAdInstances.size() > 0) {
                ret = currentAdInstances.get(new Random().nextInt(currentAdInstances.size()));
            }
        }

        return ret;
    }

    public boolean hasAd() {
        return adInstanceSet.size() > 0;
    }

    public boolean hasCachedAdInstance(AdInstance adInstance) {
        return adInstanceSet.contains(adInstance);
    }

    /**
     * Check if ecpm param is larger than highest cache ecpm value if not empty.
     *
     * @param ecpm target ecpm value
     * @return Boolean isEcpmQualified
     */
    public boolean checkEcpmCacheable(double ecpm) {
        // Strictly greater: an ecpm equal to the first cached ad's ecpm is not cacheable, and an
        // empty set always is.
        return adInstanceSet.isEmpty() || ecpm > adInstanceSet.first().adunit.ecpm;
    }

    /**
     * Directly cache without load interval check.
     */
    public void cacheWithoutLoadInterval() {
        // Only the interval check is bypassed; cache() still refuses when the placement is
        // disabled or has no groups.
        lastCacheTime = 0;
        cache();
    }

    /**
     * @return 检查缓存条件
     */
    private boolean checkCacheable() {
        if (!isEnabled()) {
            LogTool.e("ZAD:", "Cache ad failed, because placement - " + slot + " is disabled.");
            return false;
        }

        if (adInstanceGroupMap.isEmpty()) {
            LogTool.e("ZAD:", "Cache ad failed, because placement - " + slot + " adInstanceGroupMap is empty.");
            return false;
        }

        // A timestamp later than now (for example after the clock moved back) is reset so the
        // interval check cannot block loading for an unbounded time.
        if (lastCacheTime > Calendar.getInstance().getTimeInMillis()) {
            lastCacheTime = 0;
        }
        // Loads are at most once per 60 000 ms; e.g. a last load 30 s ago gives 30 000 < 60 000,
        // so the call is refused.
        if (Calendar.getInstance().getTimeInMillis() - lastCacheTime < 60000L) {
            return false;
        }

        return true;
    }

    /**
     * 每次加载，清空已失效的广告
     */
    public void checkAndCacheWithTimer() {
        // Expired ads are dropped first so that an empty set after this step, not just an empty
        // set before it, triggers a load; cache() is still throttled.
        clearInvalidAds();
        if (adInstanceSet.isEmpty()) {
            cache();
        }
    }

    public void cache() {
        if (!checkCacheable()) {
            return;
        }

        // The timestamp is set before any group loads, so any cache() call within the next 60
        // seconds is refused, even if a group's load fails.
        lastCacheTime = Calendar.getInstance().getTimeInMillis();
        for (Map.Entry<String, AdInstanceGroup> adInstanceGroupEntry : adInstanceGroupMap.entrySet()) {
            AdInstanceGroup adInstanceGroup = adInstanceGroupEntry.getValue();

            if (adInstanceGroup == null) {
                continue;
            }

            adInstanceGroup.cache();
        }
    }

    public String getAdInfo() {
        StringBuilder infoStringBuilder = new StringBuilder();
        infoStringBuilder.append("\n   ------------------------------------------------------------------");
        infoStringBuilder.append("\n");
        infoStringBuilder.append(adType).append(" - ").append(slot).append(" : enabled = ").append(isEnabled());
        for (AdInstance instance : adInstanceSet) {
            infoStringBuilder.append("\n");
            infoStringBuilder.append(instance.adunit.partner).append(" : ").append(instance.adunit.id);
            infoStringBuilder.append(" , ecpm : ").append(instance.adunit.ecpm);
            infoStringBuilder.append(" , isBidding : ").append(instance.adunit.isBidding);
        }
        infoStringBuilder.append("\n   ------------------------------------------------------------------");
        return infoStringBuilder.toString();
    }

}
