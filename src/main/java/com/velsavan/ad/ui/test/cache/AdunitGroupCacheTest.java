/*
 * Runs an instance cache test for each non-bidding ad unit of one group, in the group's order, and
 * finishes as passed under the group name once all have reported.
 */
package com.velsavan.ad.ui.test.cache;

import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.ui.base.AdTest;

import java.util.ArrayList;
import java.util.List;

public class AdunitGroupCacheTest extends AdTest {
    AdunitGroup group;
    List<AdTest> tests;

    public AdunitGroupCacheTest(String adType, AdunitGroup group) {
        this.group = group;
        this.tests = new ArrayList<>();
        // Each AdInstanceCacheTest creates its instance in its constructor, so building this test
        // already creates the ad instances.
        for (Adunit adunit : group.adunits) {
            if (adunit.isBidding) {
                continue;
            }
            tests.add(new AdInstanceCacheTest(adType, adunit, group));
        }
    }

    @Override
    public void execute() {
        notifyStarted(group.name);
        runNext(pollNext(tests));
    }

    private void runNext(AdTest test) {
        if (test == null) {
            // An empty list, as for a group of only bidding units, finishes at once.
            notifyFinished(group.name, true, "AdunitGroupCacheTest test finished.");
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
