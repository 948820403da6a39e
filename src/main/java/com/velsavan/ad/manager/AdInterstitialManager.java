/*
 * Singleton placement manager for interstitial ads: init passes AdConfigManager's slot-keyed
 * interstitial map to the inherited initWithConfig, and getAdType labels it "interstitial".
 */
package com.velsavan.ad.manager;

public class AdInterstitialManager extends BasePlacementManager{
    private static final AdInterstitialManager sInstance = new AdInterstitialManager();
    public static AdInterstitialManager getInstance() {
        return sInstance;
    }
    private AdInterstitialManager() {}

    public void init() {
        initWithConfig(AdConfigManager.getInstance().getInterstitialAdPlacementMap());
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }
}
