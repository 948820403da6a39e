/*
 * Links the bytedance partner to the ad framework: it creates the partner object and interstitial
 * or rewarded video instances, but only when the partner name on the config is "bytedance". Any
 * other name, or a null argument, gives null. Banners are not supported. The adapter registers no
 * lifecycle callback, so the lifecycle dispatcher skips it.
 */
package com.velsavan.ad.adapter.bytedancecn;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velsavan.ad.adapter.bytedancecn.interstitial.BDInterVideoInstance;
import com.velsavan.ad.adapter.bytedancecn.partner.ByteDancePartner;
import com.velsavan.ad.adapter.bytedancecn.rewardedvideo.BDRVInstance;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.InstanceCreator;
import com.velsavan.ad.partner.PartnerAdapter;

public class ZenByteDanceCNAdapter implements PartnerAdapter, InstanceCreator {
    @Override
    public String getName() {
        return "bytedance";
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        // Null tells the dispatcher to skip this adapter for every lifecycle event.
        return null;
    }

    @Override
    public Partner createPartner(AdPartner adPartner) {
        if (adPartner == null)
            return null;
        // The name comparison is case-sensitive, and it is written so that a null name yields null
        // instead of throwing.
        if ("bytedance".equals(adPartner.name))
            return new ByteDancePartner(adPartner);
        return null;
    }

    @Override
    public InstanceCreator getInstanceCreator() {
        // The adapter is its own creator, so the framework reaches the create methods below
        // through this same object.
        return this;
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        // A null adunitGroup is not rejected here; it is handed on to the instance as it is.
        if (adunit == null || listener == null)
            return null;

        if ("bytedance".equals(adunit.partner))
            return new BDInterVideoInstance(adunit, listener, adunitGroup);

        return null;
    }

    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        // Both banner factories always return null, so no banner instance is ever made for this
        // partner.
        return null;
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (adunit == null || listener == null)
            return null;

        if ("bytedance".equals(adunit.partner))
            return new BDRVInstance(adunit, listener, adunitGroup);

        return null;
    }

    @Override
    public String getSDKVersion() {
        // Asks the TTAdSdk ad manager for its version at each call.
        return TTAdSdk.getAdManager().getSDKVersion();
    }
}
