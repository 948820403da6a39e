/*
 * Declares the operations a banner ad manager must offer: set it up, show or hide the banner,
 * report its state and height, describe it, and cache the next ad.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;

import com.velsavan.ad.model.bo.Placement;

public interface BannerManager {

    void init();


    Placement getPlacement();

    void showBanner(int manualHeight, Activity activity);

    void hideBanner();



    boolean isShown();

    boolean isShowing();

    float getBannerHeight();

    boolean isFullWidth();



    String getAdInfo();

    void cache();
}
