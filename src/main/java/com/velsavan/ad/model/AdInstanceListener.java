package com.velsavan.ad.model;

import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;

/**
 * Receives the load and show events of the AdInstances it was given to.
 */
public interface AdInstanceListener {
    void onAdLoadSucceed(AdInstance instance);

    void onAdLoadFailed(AdInstance instance, AdError error);

    void onAdOpened(AdInstance instance);

    void onAdOpenFailed(AdInstance instance);

    void onAdRewarded(AdInstance instance);

    void onAdClicked(AdInstance instance);

    void onAdClosed(AdInstance instance);
}
