/*
 * Top of the cache test tree for one ad type: builds a placement test for each configured
 * placement of that type, stops the ad interval timer, runs the placements one by one, then
 * finishes with the dumped load counts and restarts the timer.
 */
package com.velsavan.ad.ui.test.cache;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.ui.base.AdTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdTypeCacheTest extends AdTest {
    String adType;
    List<AdTest> tests = new ArrayList<>();

    public AdTypeCacheTest(String adType) {
        this.adType = adType;
        // interstitial and rewardedVideo use their own placement maps; every other value uses the
        // banner map, matching the banner fallback in AdInstanceCacheTest.
        if ("interstitial".equals(adType)) {
            for (Map.Entry<String, AdPlacement> entry : AdConfigManager.getInstance().getInterstitialAdPlacementMap().entrySet()) {
                tests.add(new AdPlacementCacheTest(adType, entry.getValue()));
            }
        } else if ("rewardedVideo".equals(adType)) {
            for (Map.Entry<String, AdPlacement> entry : AdConfigManager.getInstance().getRewardedVideoAdPlacementMap().entrySet()) {
                tests.add(new AdPlacementCacheTest(adType, entry.getValue()));
            }
        } else {
            for (Map.Entry<String, AdPlacement> entry : AdConfigManager.getInstance().getBanner2Map().entrySet()) {
                tests.add(new AdPlacementCacheTest(adType, entry.getValue()));
            }
        }
    }

    @Override
    public void execute() {
        notifyStarted(adType);
        // The timer stays stopped for the whole run and restarts only in runNext's end branch, so
        // a child that never finishes leaves it stopped.
        AdManager.getInstance().stopAdIntervalTimer();
        runNext(pollNext(tests));
    }

    private void runNext(AdTest test) {
        if (test == null) {
            // The static counts cover every type tested so far, not only this one.
            notifyFinished(adType, true, "\n" + AdInstanceCacheTest.dumpCounts());
            AdManager.getInstance().startAdIntervalTimer();
        } else {
            test.run(new TestCallback() {
                @Override
                public void onTestFinished(AdTest test) {
                    runNext(pollNext(tests));
                }
            });
        }
    }
}
