/*
 * Exercises an interstitial bidding group, first through a placement built from config and then in
 * a standalone group driven by hand. One test bidder counts bid requests and defers to the base
 * bidding. Another only stores each callback, so the test answers when it chooses. Simulated time
 * is advanced with idleFor to show several things. Bids start on the timer, and empty answers end
 * with nothing cached after the auction limit. A stale auction does not add requests beside the
 * current one.
 */
package com.velsavan.ad.model.bo;

import static com.velsavan.ad.AdsTestKit.*;
import static org.junit.Assert.*;

import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.model.po.Adunit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BidInstanceGroupTest {
    /** A bidder of the group that counts its bid requests; it answers as the CN adapters do. */
    static class CountingBidder extends InterInstance {
        int bids;

        CountingBidder(Adunit adunit) {
            super(adunit, null, null);
        }

        @Override
        public void bidWithResponseCallback(AdBidResponseCallback callback) {
            // Counted before the base call so every request is seen, whatever the base does with
            // it.
            bids++;
            super.bidWithResponseCallback(callback);
        }

        protected boolean showImpl() { return false; }

        public void releaseAd() {}

        public boolean cacheImpl() { return false; }
    }

    /** A bidder that answers only when the test answers for it. */
    static class SilentBidder extends CountingBidder {
        final List<AdBidResponseCallback> callbacks = new ArrayList<>();

        SilentBidder(Adunit adunit) {
            super(adunit);
        }

        /**
         * Skips the base method, so no answer arrives unless the test invokes a stored callback.
         */
        @Override
        public void bidWithResponseCallback(AdBidResponseCallback callback) {
            bids++;
            callbacks.add(callback);
        }
    }

    @Test
    public void biddingGroupBidsOnTheTimerAndCachesNothingFromEmptyBids() {
        cacheServerConfig(type("interstitial",
                placement("default", "", "", "mintegral mtg_default 1"),
                placement("bid", "", "'isBiddingGroup':true,",
                        "mintegral mtg_bid 7 'isBidding':true", "bytedance bd_bid 6 'isBidding':true")));
        launchMain();
        CocosWrapper.setAdTypeEnabled("interstitial", true);
        CocosWrapper.setInterstitialEnabled("bid", true);
        idle();
        Placement bid = AdInterstitialManager.getInstance().getPlacement("bid");

        // The group the placement hands out (and BiddingManager holds) has the config's bidders.
        BidInstanceGroup group = bid.getAdBidInstanceGroup();
        HashSet<String> ids = new HashSet<>();
        for (AdInstance instance : group.adInstanceList) {
            ids.add(instance.adunit.id);
        }
        assertEquals(new HashSet<>(Arrays.asList("mtg_bid", "bd_bid")), ids);
        // The placement holds a single group, the bidding one.
        assertEquals(1, bid.adInstanceGroupMap.size());

        Adunit adunit = new Adunit();
        adunit.partner = "mintegral";
        adunit.id = "counting";
        adunit.isBidding = true;
        CountingBidder bidder = new CountingBidder(adunit);
        // A bidder registered after setup takes part in the timer-driven auction.
        group.registerBidInstance(bidder);
        idleFor(5000);
        // The first timer tick within those 5 s sends exactly one request.
        assertEquals(1, bidder.bids);
        // The empty answers come 1 s later; the auction's 10 s limit passes with no winner.
        idleFor(11000);
        assertEquals(0, bid.getCachedCount());
        // No further request went out during the 11 s wait.
        assertEquals(1, bidder.bids);

        // An earlier auction's timeout and late answer leave the auction running now alone.
        BidInstanceGroup solo = BidInstanceGroup.create(bid);
        SilentBidder silent = new SilentBidder(adunit);
        solo.registerBidInstance(silent);
        // First auction: one request, answered empty just below.
        solo.cache();
        silent.callbacks.get(0).onResponse(AdBidResponse.createEmptyBidResponse());
        idleFor(2000);
        solo.cache();
        idleFor(9000);
        solo.cache();
        // With the 10 s auction limit, caches at 0, 2 and 11 s send only two requests in all.
        assertEquals(2, silent.bids);
        idleFor(2000);
        solo.cache();
        final int[] losses = new int[1];
        // The second stored callback gets a real response; it is told once that it lost, and the
        // following cache sends a third request.
        silent.callbacks.get(1).onResponse(new AdBidResponse() {
            public void notifyWin() {}

            public void notifyLoss() { losses[0]++; }

            public void makeCache() {}
        });
        solo.cache();
        assertEquals(3, silent.bids);
        assertEquals(1, losses[0]);
    }
}
