/*
 * Shared logic for one ad type's placements: loading them from config, enabling them, caching ads
 * and showing one. initWithConfig builds the placement map once, reads the ad type's and each
 * placement's enabled flags from local preferences, starts caching and subscribes to EventBus.
 * show picks an instance from the requested placement, its alternate or the default, calls show on
 * it and starts a 5 second open check. The instance's opened, open-failed, closed, rewarded and
 * clicked events then reach the subscriber methods, which filter by ad type and report to the
 * AdListeners and as BI events, while checkCacheWithTimer drives periodic caching and drains the
 * queue of instances waiting for their partner.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.AdInstanceEvents.AdClickedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdClosedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenFailedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdRewardedEvent;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePlacementManager {


    /**
     * Guards initWithConfig, so placements are built and the bus is registered only once.
     */
    protected boolean initialized = false;
    /**
     * Ad-type master switch, persisted under the key returned by getAdType(); cache and
     * checkCacheWithTimer do nothing while it is false.
     */
    protected boolean adEnabled = false;
    /**
     * Plain ArrayList: listeners are notified in the order added, and a listener added twice is
     * called twice.
     */
    protected List<AdListener> adListeners = new ArrayList<>();
    /**
     * Keyed by the config entry's key and filled only in initWithConfig.
     */
    protected Map<String, Placement> placementMap = new HashMap<>();
    /**
     * Set by show and read by every callback, so listeners receive the slot and params of the
     * latest show call, not those of the placement actually used.
     */
    protected String currentSlot = "";
    protected String customParams = "";

    // 记录调用过实例的open方法，等待open回调
    protected boolean instanceOpened = false;
    /**
     * These pending fields belong to the open check started by scheduleOpenCheck and are cleared
     * when its timer fires.
     */
    protected String pendingSlot = "";
    protected String pendingCustomParams = "";
    protected AdInstance openingInstance;

    protected Placement defaultPlacement;  // 配置文件中标识为default的placement，优先级最低
    protected Placement currentPlacement;  // 当前要show的placement，default，slot，alternate placement三者中的一个
    protected AdInstance showingInstance;  // 当前正要show或正在show的adInstance

    /**
     * Instances waiting for their partner to become ready; ConcurrentSkipListSet orders them by
     * their natural ordering and keeps only one of any two that compare equal.
     */
    protected ConcurrentSkipListSet<AdInstance> cacheQueue = new ConcurrentSkipListSet<>();
    private SharedPreferences preferences;

    protected BasePlacementManager() {
        // Subclass singletons are created when their class loads, so AdManager must already return
        // an activity at that point.
        preferences = AdManager.getInstance().getActivity().getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);

    }

    /**
     * Runs once; later calls return at once, even when given a different map.
     */
    public void initWithConfig(Map<String, AdPlacement> placements) {
        if (initialized) {
            return;
        }
        initialized = true;

        // A type never enabled before reads false, so nothing is cached until setEnabled(true).
        adEnabled = preferences.getBoolean(getAdType(), false);

        // placements default to disabled unless enabled in local settings
        for (Map.Entry<String, AdPlacement> placement : placements.entrySet()) {
            Placement pm = Placement.create(getAdType(), placement.getValue());
            // A config entry that Placement.create rejects is logged and skipped rather than
            // stopping the load.
            if (pm == null) {
                LogTool.e("ZAD:PlacementManager ->", String.format("Failed to create %s Placement from config entry: %s", getAdType(), placement.getKey()));
                continue;
            }
            // Example: a rewardedVideo placement with slot "main" reads the preference key
            // "rewardedVideo_main".
            pm.setEnabled(preferences.getBoolean(pm.getAdType() + "_" + pm.getSlot(), false));
            placementMap.put(placement.getKey(), pm);

            // If several entries are marked default, the last one the map iterates becomes
            // defaultPlacement.
            if (pm.isDefault()) {
                defaultPlacement = pm;
                setPlacementEnabled(pm.getSlot(), true);
            }
        }

        // Caching starts only after every placement is in the map; with the type disabled this
        // call returns without work.
        cache();
        LogTool.e("ZAD:PlacementManager ->", "Init with config : " + getAdType() + ", register event bus start.");
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogTool.e("ZAD:PlacementManager ->", "Init with config : " + getAdType() + ", register event bus end.");
    }

    public boolean isPlacementEnabled(String slot) {
        if (placementMap.get(slot) != null) {
            return placementMap.get(slot).isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Unknown slots and unchanged values return early, and the default placement's flag cannot be
     * changed here; only the in-memory flag changes and no preference is written.
     */
    public void setPlacementEnabled(String slot, boolean enabled) {
        Placement placement = placementMap.get(slot);
        if (placement == null || enabled == placement.isEnabled()) {
            return;
        }

        if (placement.isDefault()) {
            return;
        }

        placement.setEnabled(enabled);
        LogTool.e("ZAD:PlacementManager ->", "setPlacementEnabled: " + slot + " enabled: " + enabled);
    }

    public Placement getPlacement(String slot) {
        return placementMap.get(slot);
    }

    /**
     * Returns a new list, so callers can change it without touching placementMap.
     */
    public List<Placement> getPlacementsArray() {
        return new ArrayList<>(placementMap.values());
    }

    /**
     * Queued instances are cached by a later checkCacheWithTimer once their partner reports ready.
     */
    public void addToCacheQueue(AdInstance instance) {
        cacheQueue.add(instance);
    }

    public abstract String getAdType();

    /**
     * Clears every placement, including disabled ones.
     */
    public void clearCachedAds() {
        Iterator<Map.Entry<String, Placement>> iter = placementMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Placement> placement = iter.next();
            Placement pm = placement.getValue();
            if (pm == null) {
                continue;
            }
            pm.clearCachedAds();
        }
    }

    /**
     * Unlike clearCachedAds, only enabled placements are reset.
     */
    public void resetPlacementCacheTime() {
        Iterator<Map.Entry<String, Placement>> iter = placementMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Placement> placement = iter.next();
            Placement pm = placement.getValue();
            if (pm == null) {
                continue;
            }
            if (!pm.isEnabled()) {
                continue;
            }
            pm.resetCacheTime();
        }
    }

    public boolean isEnabled() {
        return adEnabled;
    }

    /**
     * The new value is committed synchronously before the caches react: disabling clears every
     * placement's cached ads, enabling resets cache times on enabled ones. Setting the current
     * value again does nothing.
     */
    public void setEnabled(boolean enable) {
        if (adEnabled == enable) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        adEnabled = enable;
        editor.putBoolean(getAdType(), adEnabled);
        editor.commit();

        if (!enable) {
            clearCachedAds();
        } else {
            resetPlacementCacheTime();
        }

        LogTool.e("ZAD:PlacementManager ->", "setAdType:" + getAdType() + (enable ? "enabled" : "disabled"));
    }

    public void addAdListener(AdListener listener) {

        adListeners.add(listener);
    }

    public void removeAdListener(AdListener listener) {
        adListeners.remove(listener);
    }


    /**
     * Checks in the same order as show(): the slot's placement, then its alternate only if
     * enabled, then the default. An unknown or disabled slot has none, as show() fails for it;
     * otherwise the default alone can make this true.
     */
    public boolean hasAd(String slot) {
        Placement pm = placementMap.get(slot);
        if (pm == null || !pm.isEnabled()) {
            return false;
        }
        Placement alt = null;
        if (pm != null) {
            alt = placementMap.get(pm.getAlternate());
        }

        if ((pm != null && pm.hasAd())
                || (alt != null && alt.isEnabled() && alt.hasAd())
                || (defaultPlacement != null && defaultPlacement.hasAd())
        ) {
            return true;
        }

        return false;
    }

    /**
     * False both before any show and after onAdClosed clears showingInstance.
     */
    public boolean isShowing() {
        return showingInstance != null && showingInstance.isShowing();
    }

    /**
     * Skipped entirely while the type is disabled; each enabled placement checks its own cache,
     * then queued instances are retried.
     */
    public void checkCacheWithTimer() {
        if (!adEnabled) {
            return;
        }
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement pm = entry.getValue();
            if (pm == null) {
                continue;
            }
            if (!pm.isEnabled()) {
                continue;
            }
            pm.checkAndCacheWithTimer();
        }

        cacheQueuedInstances();
    }

    /**
     * Instances whose partner is not ready stay queued for a later tick, and the rest are cached
     * and removed. The set's iterator is weakly consistent, so removing through it during
     * iteration does not throw.
     */
    private void cacheQueuedInstances() {
        if (cacheQueue.size() > 0) {
            Iterator<AdInstance> instanceIterator = cacheQueue.iterator();
            while (instanceIterator.hasNext()) {
                AdInstance entry = instanceIterator.next();

                if (!AdManager.getInstance().getPartnerManager().isPartnerReadyToUse(entry.adunit.partner)) {
                    continue;
                }
                entry.cache();
                instanceIterator.remove();
            }
        }
    }

    /**
     * Asks each enabled placement to cache; disabled placements and a disabled ad type load
     * nothing.
     */
    public void cache() {
        if (!isEnabled()) {
            return;
        }
        Iterator<Map.Entry<String, Placement>> iter = placementMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Placement> placement = iter.next();
            Placement pm = placement.getValue();
            if (pm == null) {
                continue;
            }
            if (!pm.isEnabled()) {
                continue;
            }
            pm.cache();
        }
    }

    public void show(final String slot, String customParams) {
        printAdInfo();

        // Slot, params and currentPlacement are stored before any check, so failure reports name
        // the requested slot.
        Placement pm = placementMap.get(slot);
        currentPlacement = pm;
        currentSlot = slot;
        this.customParams = customParams;

        if (pm == null) {
            onShowFailed(null, "placement " + slot + " is not in placementMap.");
            return;
        }

        if (!pm.isEnabled()) {
            onShowFailed(null, "placement " + slot + " is disabled.");
            return;
        }

        // Fallback order: the slot's own top instance, then the alternate's if it is enabled and
        // has one, then the default's unless the requested slot is the default itself. Example:
        // slot "a" is empty, its alternate is disabled and default "d" has an instance, so
        // currentPlacement becomes "d" and its top instance is shown.
        AdInstance entry = pm.getTopAdInstance();
        if (entry == null) {
            Placement altPm = placementMap.get(pm.getAlternate());

            if (altPm != null && altPm.isEnabled() && altPm.getTopAdInstance() != null) {
                currentPlacement = altPm;
                entry = altPm.getTopAdInstance();
            } else if (defaultPlacement != null && !pm.getSlot().equals(defaultPlacement.getSlot())
                    && defaultPlacement.getTopAdInstance() != null) {
                currentPlacement = defaultPlacement;
                entry = defaultPlacement.getTopAdInstance();
            }
        }

        if (entry == null) {
            onShowFailed(null, "placement " + slot + " ad instance has no ad.");
            // Only the requested placement is asked to load, so a later show can succeed; a
            // disabled ad type loads nothing, as in cache().
            if (adEnabled) {
                pm.cache();
            }
            return;
        }

        // Set before calling show() and left set if show() returns false.
        showingInstance = entry;

        if (!entry.show()) {
            onShowFailed(entry, "Partner " + entry.adunit.partner + " - " + entry.adunit.id + ", return show failed.");
            return;
        }

        LogTool.e("ZAD:", "Ad show"
                + " - slot : " + slot
                + ", customParams : " + customParams);

        // The open check starts only after show() reports success; a false return is reported
        // straight away instead.
        scheduleOpenCheck(slot, customParams, entry);

        new BiEvent(getAdType() + "_show")
                .put("result", true)
                .put("slot", slot)
                .put("placementSlot", currentPlacement.getSlot())
                .putInstances("adInstanceSet", currentPlacement.getAdInstanceArray())
                .put("customParams", customParams)
                .setAdUnit(entry != null ? entry.adunit : null)
                .send();
    }

    /**
     * Overwrites the pending fields, then after 5000 ms on the main thread reports an open failure
     * unless an opened or open-failed event for this instance has set instanceOpened. A timed-out
     * instance is reset and removed from currentPlacement, and the run clears the pending fields
     * and currentPlacement in every case.
     */
    private void scheduleOpenCheck(String slot, String customParams, AdInstance instance) {
        pendingSlot = slot;
        pendingCustomParams = customParams;
        openingInstance = instance;
        instanceOpened = false;
        // A follow-up check mechanism to avoid missing onAdOpenFailed callback
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (openingInstance != null && !instanceOpened) {
                    notifyOpenFailed(openingInstance, pendingSlot, pendingCustomParams,
                            currentPlacement != null ? currentPlacement.getSlot() : "");
                    if (currentPlacement != null) {
                        openingInstance.resetAdStatus();
                        currentPlacement.removeInstance(openingInstance);
                    }
                }
                pendingSlot = null;
                pendingCustomParams = null;
                openingInstance = null;
                instanceOpened = false;
                currentPlacement = null;
            }
        }, 5000);
    }

    /**
     * Listeners receive currentSlot and customParams, which show set just before calling this.
     */
    private void onShowFailed(AdInstance adInstance, String reason) {
        LogTool.e("ZAD:", "Show ad failed, because " + reason);
        for (AdListener l : adListeners) {
            l.onAdOpenFailed(currentSlot, customParams);
        }
        new BiEvent(getAdType() + "_show")
                .setAdUnit(adInstance != null ? adInstance.adunit : null)
                .put("result", false)
                .put("reason", reason)
                .put("slot", currentSlot)
                .send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInstanceOpened(AdOpenedEvent event) {
        // Every placement manager subscribes to the same event classes, so each one ignores events
        // of another ad type.
        if (!getAdType().equals(event.getAdType())) {
            return;
        }
        AdInstance adInstance = event.getInstance();
        // Identity comparison: only the instance that show is waiting on marks the open check as
        // satisfied.
        if (openingInstance == adInstance) {
            instanceOpened = true;
        }
        LogTool.e("ZAD:", "Ad opened"
                + " - slot : " + currentSlot
                + ", is_rewarded : " + adInstance.isRewarded()
                + ", customParams : " + customParams);

        for (AdListener listener : adListeners) {
            listener.onAdOpened(currentSlot, customParams);
        }
        new BiEvent(getAdType() + "_opened")
                .put("slot", currentSlot)
                .put("customParams", customParams)
                .setAdUnit(adInstance.adunit)
                .put("placementSlot", event.getPlacement().getSlot())
                .put("elapsed_time", adInstance.getSecondsToLastShow())
                .send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInstanceOpenFailed(AdOpenFailedEvent event) {
        if (!getAdType().equals(event.getAdType())) {
            return;
        }
        AdInstance instance = event.getInstance();
        // Marking it opened stops the timer from reporting the same failure a second time.
        if (openingInstance == instance) {
            instanceOpened = true;
        }
        notifyOpenFailed(instance, currentSlot, customParams, event.getPlacement().getSlot());
    }

    /**
     * Shared by the open-failed event and the timeout; instance must not be null, since its adunit
     * is read.
     */
    void notifyOpenFailed(AdInstance instance, String slot, String params, String placementSlot) {
        for (AdListener i : adListeners) {
            i.onAdOpenFailed(slot, params);
        }
        new BiEvent(getAdType() + "_open_failed")
                .put("slot", slot)
                .put("customParams", params)
                .put("placementSlot", placementSlot)
                .setAdUnit(instance.adunit)
                .send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClosed(AdClosedEvent event) {
        if (!getAdType().equals(event.getAdType())) {
            return;
        }
        AdInstance entry = event.getInstance();
        LogTool.e("ZAD:", "Ad closed"
                + " - slot : " + currentSlot
                + ", is_rewarded : " + entry.isRewarded()
                + ", customParams : " + customParams);
        for (AdListener i : adListeners) {
            i.onAdClosed(currentSlot, customParams, entry.isRewarded());
        }
        new BiEvent(getAdType() + "_closed")
                .put("slot", currentSlot)
                .put("customParams", customParams)
                .put("placementSlot", event.getPlacement().getSlot())
                .setAdUnit(entry.adunit)
                .put("elapsed_time", entry.getSecondsToLastShow())
                .put("is_rewarded", entry.isRewarded())
                .send();

        // Clears params and showingInstance so isShowing turns false; currentSlot keeps its value
        // until the next show.
        customParams = "";
        showingInstance = null;
    }

    /**
     * Only a BI event is sent; listeners learn of the reward through the isRewarded flag passed to
     * onAdClosed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdRewarded(AdRewardedEvent event) {
        if (!getAdType().equals(event.getAdType())) {
            return;
        }
        AdInstance entry = event.getInstance();
        LogTool.e("ZAD:", "Ad Rewarded" + " - slot: " + currentSlot + ", customParams : " + customParams);
        new BiEvent(getAdType() + "_rewarded")
                .put("slot", currentSlot)
                .put("placementSlot", event.getPlacement().getSlot())
                .put("customParams", customParams)
                .setAdUnit(entry.adunit)
                .send();
    }

    /**
     * Clicks are reported only as a BI event, not to listeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClicked(AdClickedEvent event) {
        if (!getAdType().equals(event.getAdType())) {
            return;
        }
        AdInstance entry = event.getInstance();
        LogTool.e("ZAD:", "Ad Clicked" + " - slot: " + currentSlot + ", customParams : " + customParams);
        new BiEvent(getAdType() + "_clicked")
                .put("slot", currentSlot)
                .put("placementSlot", event.getPlacement().getSlot())
                .put("customParams", customParams)
                .setAdUnit(entry.adunit)
                .send();
    }

    public void printAdInfo() {
        LogTool.e("ZAD:", getAdInfo());
    }

    /**
     * Starts with the ad type and its switch, then appends each non-null placement's own getAdInfo
     * text.
     */
    public String getAdInfo() {
        StringBuilder result = new StringBuilder("\nAdType: " + getAdType() + " is enabled: " + adEnabled);

        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            if (entry.getValue() != null) {
                result.append(entry.getValue().getAdInfo());
            }
        }

        return result.toString();
    }

}
