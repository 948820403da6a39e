package com.velsavan.ad;

/**
 * Told the height of the shown banner in pixels, and 0 once it is hidden.
 */
public interface AdBannerListener {
    void onAdHeightChanged(int height);
}
