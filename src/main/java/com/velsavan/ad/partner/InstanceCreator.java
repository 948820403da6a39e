package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Builds partners and ad instances for AdInstanceCreator. Each method returns null for what it
 * cannot build.
 */
public interface InstanceCreator {
    Partner createPartner(AdPartner adPartner);

    AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createBanner(Adunit adunit, AdInstanceListener listener);

    AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener);
}
