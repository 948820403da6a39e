/*
 * Rewarded-video placement manager: a single eagerly created instance whose init loads the
 * rewarded-video placements from AdConfigManager and whose ad type, "rewardedVideo", keys its
 * preferences and event names.
 */
package com.velsavan.ad.manager;

public class AdRewardedVideoManager extends BasePlacementManager {

    private static final AdRewardedVideoManager instance = new AdRewardedVideoManager();

    public static AdRewardedVideoManager getInstance() {
        return instance;
    }

    private AdRewardedVideoManager() {
    }

    public void init() {
        initWithConfig(AdConfigManager.getInstance().getRewardedVideoAdPlacementMap());
    }

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }
}
