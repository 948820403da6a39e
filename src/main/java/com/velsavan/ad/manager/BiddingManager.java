/*
 * Keeps one bidding instance group per placement and starts a bidding round for them at most once
 * a minute. Groups register under an "adType:slot" key, and checkCacheWithTimer asks each group
 * whose placement is enabled to cache.
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.BidInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BiddingManager {
    private final String tag = "ZAD:BiddingManager";
    private final static BiddingManager instance = new BiddingManager();

    public static BiddingManager getInstance() {
        return instance;
    }

    private BiddingManager() {

    }

    // key: "adType:slot"
    private HashMap<String, BidInstanceGroup> instanceGroups = new HashMap<>();
    private long lastRoundTime = 0;

    public void registerInstanceGroup(BidInstanceGroup bidInstanceGroup) {
        if (bidInstanceGroup == null) {
            LogTool.e(tag, "AdBiddingManager, registerInstanceGroup: failed because invalid bidInstanceGroup");
            return;
        }
        Placement placement = bidInstanceGroup.getPlacement();
        // Example: a rewardedVideo group for slot "main" is stored under "rewardedVideo:main";
        // registering another group for the same placement replaces it. The group's placement must
        // not be null.
        instanceGroups.put(placement.getAdType() + ":" + placement.getSlot(), bidInstanceGroup);
    }

    public void checkCacheWithTimer() {
        if (instanceGroups.isEmpty()) {
            return;
        }
        // at most one bidding round per minute
        if (Calendar.getInstance().getTimeInMillis() - lastRoundTime < 60 * 1000) {
            return;
        }
        LogTool.e(tag, "AdBiddingManager, checkCacheWithTimer, start a new round of bidding. " + instanceGroups.size() + " groups registered.");
        for (Map.Entry<String, BidInstanceGroup> entry : instanceGroups.entrySet()) {
            if (entry.getValue() == null || !entry.getValue().getPlacement().isEnabled()) {
                LogTool.e(tag, "AdBiddingManager, checkCacheWithTimer, skip invalid BidInstanceGroup or placement is disabled");
                continue;
            }
            entry.getValue().cache();
        }
        // Stamped after the loop even when every group was skipped, so the next round waits a full
        // minute.
        lastRoundTime = Calendar.getInstance().getTimeInMillis();
    }
}
