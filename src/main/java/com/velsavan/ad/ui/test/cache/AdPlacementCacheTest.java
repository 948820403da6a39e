/*
 * Runs a group cache test for each non-bidding ad unit group of one placement, one after another,
 * and finishes as passed under the name adType - slot once all have reported back.
 */
package com.velsavan.ad.ui.test.cache;

import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.ui.base.AdTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdPlacementCacheTest extends AdTest {
    AdPlacement placement;
    String name;
    List<AdTest> tests = new ArrayList<>();

    public AdPlacementCacheTest(String adType, AdPlacement placement) {
        this.placement = placement;
        this.name = String.format("%s - %s", adType, placement.slot);
        // Bidding groups are skipped; group order follows the map's iteration order.
        for (Map.Entry<String, AdunitGroup> entry : placement.adunitGroup.entrySet()) {
            if (entry.getValue().isBiddingGroup) {
                continue;
            }
            tests.add(new AdunitGroupCacheTest(adType, entry.getValue()));
        }
    }

    @Override
    public void execute() {
        notifyStarted(name);
        runNext(pollNext(tests));
    }

    /**
     * Each child's finish callback polls the next; an empty list, as for a placement with only
     * bidding groups, finishes at once.
     */
    private void runNext(AdTest test) {
        if (test == null) {
            notifyFinished(name, true, "AdPlacementCacheTest test finished.");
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
