/*
 * Configures the ad manager for the CN setup through the base customizer's hooks: a fixed list of
 * two partner adapters, an age policy that never restricts, MMKV-backed preferences and server
 * addresses chosen by environment. The storage creator is built once in the constructor and reused
 * by every getPreferences call.
 */
package com.velsavan.ad.cn;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.adapter.bytedancecn.ZenByteDanceCNAdapter;
import com.velsavan.ad.adapter.mintegralcn.ZenMIntegralAdapter;
import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.ad.partner.PartnerAdapter;
import com.velsavan.core.storage.StorageCreator;
import com.velsavan.core.storage.mmkv.StorageCreatorMMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Supplies the ad partners, preferences storage, age policy and server addresses used for the CN
 * setup. The system properties adConfigServerUrl and biServerUrl, where set, replace the addresses.
 */
public class CNAdManagerCustomizer extends AdManagerCustomizer {
    private final String tag = "ZAD:CNCustomizer";
    /**
     * Set by the constructor and shared by every getPreferences call; it is package-private, so
     * code in this package can replace it.
     */
    StorageCreator storageCreator;

    public CNAdManagerCustomizer() {
        storageCreator = new StorageCreatorMMKV();
    }

    @Override
    protected ArrayList<PartnerAdapter> buildPartnerAdapters() {
        // The fixed-size list from Arrays.asList is copied into a new ArrayList, so each call
        // returns a fresh list the caller can add to or remove from.
        return new ArrayList<>(
                Arrays.asList(
                        new ZenByteDanceCNAdapter(),
                        new ZenMIntegralAdapter()
                )
        );
    }


    @Override
    public AgePolicyManager createAgePolicy(SharedPreferences preferences) {
        // The preferences argument is unused; every partner passes the age check, the birthday
        // always counts as set, setUserBirthday discards its value and getUserBirthday returns the
        // current time.
        return new AgePolicyManager() {
            @Override
            public boolean isPartnerComplyAge(String partnerName) {
                return true;
            }


            @Override
            public boolean isUserBirthdaySet() {
                return true;
            }

            @Override
            public void setUserBirthday(Date birthday) {

            }

            @Override
            public Date getUserBirthday() {
                return new Date();
            }
        };
    }


    @Override
    public SharedPreferences getPreferences(String name, Context context) {
        // Preferences are backed by MMKV.
        return storageCreator.createInstance(name, context);
    }



    @Override
    public String getAdConfigServerUrl(boolean isProductionEnv) {
        // A JVM system property with this name wins over both defaults in either environment;
        // without it, the production flag picks the production or beta address.
        return System.getProperty("adConfigServerUrl", isProductionEnv ?
                "https://ads.adserver.example" :
                "https://ads-beta.adserver.example");
    }

    @Override
    public String getBiServerUrl(boolean isProductionEnv) {
        return System.getProperty("biServerUrl", isProductionEnv ?
                "https://ads-cn-bi.adserver.example" :
                "https://ads-cn-bi-beta.adserver.example");
    }
}
