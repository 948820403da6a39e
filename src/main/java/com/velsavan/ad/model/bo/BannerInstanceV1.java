package com.velsavan.ad.model.bo;

import android.view.View;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;

/**
 * Banner shown by BannerManagerV1, which places the loaded banner view itself.
 */
public abstract class BannerInstanceV1 extends BannerInstance {
    protected BannerInstanceV1(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    public abstract View getBanner();
}
