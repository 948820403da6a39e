package com.velsavan.ad.partner;

import android.app.Application;

import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;

/**
 * One ad partner's integration, held by AdManagerCustomizer under getName(), which matches
 * AdPartner.name and Adunit.partner in the config.
 */
public interface PartnerAdapter {
    String getName();

    String getSDKVersion();

    /**
     * May be null when the partner needs no lifecycle events.
     */
    Application.ActivityLifecycleCallbacks getActivityLifecycleCallback();

    Partner createPartner(AdPartner adPartner);

    InstanceCreator getInstanceCreator();
}
