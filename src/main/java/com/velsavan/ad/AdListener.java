package com.velsavan.ad;

/**
 * Show events of one ad type, as reported by the placement managers. slot and customParams are
 * the values given to the latest show call.
 */
public interface AdListener {
    void onAdOpened(String slot, String customParams);

    void onAdOpenFailed(String slot, String customParams);

    /**
     * @param rewarded true when the closed ad was a rewarded one
     */
    void onAdClosed(String slot, String customParams, boolean rewarded);
}
