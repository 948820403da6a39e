/*
 * Interstitial ad instance that counts as ready only while it is loaded and less than 30 minutes
 * old. Caching is handed to the AdInterstitialManager queue instead of loading directly.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Calendar;

public abstract class InterInstance extends AdInstance{

    public InterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    @Override
    protected void checkAndCacheImpl() {
        AdInterstitialManager.getInstance().addToCacheQueue(this);
    }

    protected boolean isExpired(){
        // Without a recorded load time, or while not loaded, the ad never expires. Otherwise, 30 *
        // 60 * 1000 = 1,800,000 ms, so an ad loaded at time t expires from t + 1,800,001 ms.
        if(this.loadedTime > 0 && this.isLoaded) {
            if (AdManager.isProduction()) {
                return Calendar.getInstance().getTimeInMillis() - this.loadedTime > 30 * 60 * 1000;
            } else {
                return Calendar.getInstance().getTimeInMillis() - this.loadedTime > 30 * 60 * 1000;
            }
        }
        return false;
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }
}
