package com.velsavan.ad.model.bo;

/**
 * Receives the answer to one bid request made through AdInstance.bidWithResponseCallback.
 */
public interface AdBidResponseCallback {
    void onResponse(AdBidResponse response);
}
