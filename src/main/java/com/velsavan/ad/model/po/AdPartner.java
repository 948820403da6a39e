/*
 * Data holder for one ad partner's account settings, with a toString that prints every field.
 */
package com.velsavan.ad.model.po;

import java.util.List;

public class AdPartner {

    public String name;
    public String accountId;
    public String appId;
    public String appKey;
    public List<String> adType;
    public List<String> zones;
    public String appSignature;
    public boolean enableBidding20;
    public boolean banned;

    @Override
    public String toString() {
        // The two boolean flags are printed in quotes like the string fields, while the lists use
        // their own toString.
        return "AdPartner{" +
                "name='" + name + '\'' +
                ", accountId='" + accountId + '\'' +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", adType=" + adType +
                ", zones=" + zones +
                ", appSignature='" + appSignature + '\'' +
                ", enableBidding20='" + enableBidding20 + '\'' +
                ", banned='" + banned + '\'' +
                '}';
    }
}
