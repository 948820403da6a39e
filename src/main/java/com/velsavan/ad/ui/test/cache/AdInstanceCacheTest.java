/*
 * Leaf test that creates one ad instance for a non-bidding ad unit, asks it to cache, and relies
 * on the load callbacks to finish. Successful loads are tallied in a static per ad type, per
 * partner map that dumpCounts formats; the map is never cleared in this code, so counts add up
 * across runs. The instance is created in the constructor, so it exists once the test tree is
 * built, before execute runs.
 */
package com.velsavan.ad.ui.test.cache;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.ui.base.AdTest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdInstanceCacheTest extends AdTest implements AdInstanceListener {
    /**
     * adType to partner to number of successful loads.
     */
    public static Map<String, Map<String, Integer>> cacheCounts = new HashMap<>();
    String adType;
    String key;
    AdInstance instance;
    // partners for which no instance is created in this test
    Set<String> skipPartners = new HashSet<>();

    AdInstanceCacheTest(String adType, Adunit adunit, AdunitGroup group) {
        skipPartners.addAll(Arrays.asList("chartboost", "vungle", "ironSource"));
        this.adType = adType;
        // The partner:id key names the test in both its started and finished events.
        key = String.format("%s:%s", adunit.partner, adunit.id);
        // Partners in the skip set get no instance, so execute reports the test as failed.
        if (skipPartners.contains(adunit.partner)) {
            instance = null;
        } else if ("interstitial".equals(adType)) {
            instance = AdInstanceCreator.createInterstitial(adunit, this, group);
        } else if ("rewardedVideo".equals(adType)) {
            instance = AdInstanceCreator.createRewardedVideo(adunit, this, group);
        } else {
            // Any type other than interstitial or rewardedVideo is treated as a banner.
            instance = AdInstanceCreator.createBannerV2(adunit, this);
        }
    }

    @Override
    public void execute() {
        notifyStarted(key);
        if (instance == null) {
            notifyFinished(key, false, "ad instance create failed.");
        } else {
            // A false result from cache returns without finishing the test, so nothing here tells
            // the parent to advance.
            if (! instance.cache()) {
                return;
            }
            // The count entries, starting at 0, are created only after cache has returned true.
            if (!cacheCounts.containsKey(adType)) {
                cacheCounts.put(adType, new HashMap<String, Integer>());
            }
            if (!cacheCounts.get(adType).containsKey(instance.adunit.partner)) {
                cacheCounts.get(adType).put(instance.adunit.partner, new Integer(0));
            }
        }
    }

    /**
     * One tab-separated line per type and partner; two successful loads for a partner under
     * interstitial give interstitial, the partner, 2. Order follows HashMap iteration, which is
     * unspecified.
     */
    public static String dumpCounts() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Map<String, Integer>> entry : cacheCounts.entrySet()) {
            for (Map.Entry<String, Integer> e : entry.getValue().entrySet()) {
                sb.append(String.format("%s\t%s\t%s\n", entry.getKey(), e.getKey(), e.getValue()));
            }
        }
        return sb.toString();
    }

    @Override
    public void onAdLoadSucceed(AdInstance instance) {
        // Reads the entry that execute created before caching. Counted before the finish, which
        // may run the type's final count dump.
        cacheCounts.get(adType).put(instance.adunit.partner, new Integer(cacheCounts.get(adType).get(instance.adunit.partner).intValue() + 1));
        notifyFinished(key, true, "ad instance load succeed.");
    }

    @Override
    public void onAdLoadFailed(AdInstance instance, AdError error) {
        // A load failure still finishes the test as passed and leaves the count unchanged. The
        // listener ends the load, as AdInstanceGroup does, so the load timeout does not report it
        // a second time and finish the test again.
        instance.isLoading = false;
        notifyFinished(key, true, "ad instance load failed with error: "+error.getErrorMessage());
    }

    /**
     * Show-related callbacks are left empty; only the load outcome ends the test.
     */
    @Override
    public void onAdOpened(AdInstance instance) {

    }

    @Override
    public void onAdOpenFailed(AdInstance instance) {

    }

    @Override
    public void onAdClosed(AdInstance instance) {

    }

    @Override
    public void onAdClicked(AdInstance instance) {

    }

    @Override
    public void onAdRewarded(AdInstance instance) {

    }
}
