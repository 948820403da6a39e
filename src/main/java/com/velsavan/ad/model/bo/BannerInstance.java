/*
 * Base for banner ads: it reports the ad type "banner" and overrides handleLoadingTimeOut with an
 * empty body, so banner loads never arm a load timeout.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;

public abstract class BannerInstance extends AdInstance {
    protected BannerInstance(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    @Override
    protected void handleLoadingTimeOut() {

    }
}
