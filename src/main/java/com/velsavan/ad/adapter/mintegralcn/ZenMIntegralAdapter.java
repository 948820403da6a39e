/*
 * Registers Mintegral with the ad framework, serving both as the PartnerAdapter and as its own
 * InstanceCreator. It builds partners and interstitial or rewarded instances only for configs
 * whose name is "mintegral", and returns null for anything else. It supplies no banners and no
 * activity lifecycle callbacks.
 */
package com.velsavan.ad.adapter.mintegralcn;

import android.app.Application;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.InstanceCreator;
import com.velsavan.ad.partner.PartnerAdapter;

public class ZenMIntegralAdapter  implements PartnerAdapter, InstanceCreator {

    @Override
    public String getName() {
        return "mintegral";
    }

    @Override
    public Partner createPartner(AdPartner adPartner) {
        // Calling equals on the constant name means a null adPartner.name yields null rather than
        // an exception, though adPartner itself must not be null.
        if (getName().equals(adPartner.name)) {
            return new MIntegralPartner(adPartner);
        } else {
            return null;
        }
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        // Returns null because this adapter registers no activity lifecycle callbacks.
        return null;
    }

    @Override
    public InstanceCreator getInstanceCreator() {
        return this;
    }

    @Override
    public AdInstance createBanner(Adunit adUnit, AdInstanceListener listener) {
        // Banners are not supported, so both banner creators return null.
        return null;
    }

    @Override
    public AdInstance createBannerV2(Adunit adUnit, AdInstanceListener listener) {
        return null;
    }

    @Override
    public AdInstance createInterstitial(Adunit adUnit, AdInstanceListener listener, AdunitGroup group) {
        // Here equals is called on adUnit.partner, so a unit with a null partner throws
        // NullPointerException instead of returning null.
        if (!adUnit.partner.equals(getName())) {
            return null;
        }
        return new MIntegralInterInstance(adUnit, listener, group);
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adUnit, AdInstanceListener listener, AdunitGroup group) {
        // Units of other partners get null, so a caller can try each creator in turn.
        if (!adUnit.partner.equals(getName())) {
            return null;
        }
        return new MIntegralRVInstance(adUnit, listener, group);
    }


    @Override
    public String getSDKVersion() {
        // Reads the same string resource as MIntegralPartner, so both report the same version.
        return AdManager.getInstance().getActivity().getString(R.string.MSDK_VERSION);
    }

}
