/*
 * Static factory front that hands every ad-instance and partner request to one InstanceCreator
 * stored by setInstanceCreator, so that call must happen before any create method can produce
 * anything. Each create method returns null, rather than throwing, when no creator is set or when
 * the creator throws, and it logs the exception message. Callers must therefore treat null as
 * "could not create".
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * 创建各种AdInstance和Partner的工厂。实际的创建工作委托给通过setInstanceCreator设置的InstanceCreator。
 */
public class AdInstanceCreator {
    /**
     * Shared by all create methods. It stays null until setInstanceCreator runs, and a later call
     * replaces it for every following request.
     */
    private static InstanceCreator instanceCreator;
    public static void setInstanceCreator(InstanceCreator objCreator) {
        instanceCreator = objCreator;
    }

    public static Partner createPartner(final AdPartner adPartner) {
        // A null partner is logged with an empty message and yields null before the creator is
        // consulted, even when one is set.
        if (adPartner == null) {
            LogTool.e("ZAD:AdInstanceCreator", "");
            return null;
        }
        if (instanceCreator == null) {
            return null;
        }

        try {
            return instanceCreator.createPartner(adPartner);
        } catch (Exception ex) {
            // Only Exception is caught here and in the methods below, so a thrown Error still
            // reaches the caller.
            LogTool.e("ZAD:AdInstanceCreator", ex.getMessage());
        }

        return null;
    }

    public static AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (instanceCreator == null) {
            return null;
        }

        // Interstitial and rewarded requests pass the adunit group along; the two banner methods
        // below take none.
        try {
            return instanceCreator.createInterstitial(adunit, listener, adunitGroup);
        } catch (Exception ex) {
            LogTool.e("ZAD:AdInstanceCreator", ex.getMessage());
        }

        return null;
    }

    public static AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (instanceCreator == null) {
            return null;
        }

        try {
            return instanceCreator.createRewardedVideo(adunit, listener, adunitGroup);
        } catch (Exception ex) {
            LogTool.e("ZAD:AdInstanceCreator", ex.getMessage());
        }

        return null;
    }

    public static AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        if (instanceCreator == null) {
            return null;
        }

        try {
            return instanceCreator.createBannerV2(adunit, listener);
        } catch (Exception ex) {
            LogTool.e("ZAD:AdInstanceCreator", ex.getMessage());
        }
        return null;
    }

    /**
     * create banner instance based on adunit, and return as adInstance
     */
    public static AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        if (instanceCreator == null) {
            return null;
        }

        try {
            return instanceCreator.createBanner(adunit, listener);
        } catch (Exception ex) {
            LogTool.e("ZAD:AdInstanceCreator", ex.getMessage());
        }
        return null;
    }


}
