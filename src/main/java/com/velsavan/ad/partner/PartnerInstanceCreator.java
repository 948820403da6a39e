/*
 * Looks up the partner adapter by name through the customizer on every call and forwards to that
 * adapter's own creator. A missing adapter is logged and turns into a null result rather than an
 * exception. Adunits are routed by their partner field and partners by their name field, so both
 * must match the adapter's name exactly.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Hands each create call to the adapter the customizer holds under the partner's name. Partners
 * without an adapter get null.
 */
public class PartnerInstanceCreator implements InstanceCreator {
    private final AdManagerCustomizer customizer;

    public PartnerInstanceCreator(AdManagerCustomizer customizer) {
        this.customizer = customizer;
    }

    private PartnerAdapter getAdapter(String partnerName) {
        // Nothing is cached here, so an unknown name logs an error every time it is asked for.
        PartnerAdapter adapter = customizer.getPartnerAdapter(partnerName);
        if (adapter == null) {
            LogTool.e("ZAD:PartnerInstanceCreator", "no partner adapter for: " + partnerName);
        }
        return adapter;
    }

    private InstanceCreator getCreator(Adunit adunit) {
        PartnerAdapter adapter = getAdapter(adunit.partner);
        // An adapter whose getInstanceCreator returns null also yields null, since the methods
        // below check only for a null creator.
        return adapter == null ? null : adapter.getInstanceCreator();
    }

    @Override
    public Partner createPartner(AdPartner adPartner) {
        PartnerAdapter adapter = getAdapter(adPartner.name);
        // Partner creation goes to the adapter itself, not to its instance creator.
        return adapter == null ? null : adapter.createPartner(adPartner);
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        InstanceCreator creator = getCreator(adunit);
        // The group is passed through unchanged; the banner calls below take no group.
        return creator == null ? null : creator.createInterstitial(adunit, listener, adunitGroup);
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        InstanceCreator creator = getCreator(adunit);
        return creator == null ? null : creator.createRewardedVideo(adunit, listener, adunitGroup);
    }

    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        InstanceCreator creator = getCreator(adunit);
        return creator == null ? null : creator.createBanner(adunit, listener);
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        InstanceCreator creator = getCreator(adunit);
        return creator == null ? null : creator.createBannerV2(adunit, listener);
    }
}
