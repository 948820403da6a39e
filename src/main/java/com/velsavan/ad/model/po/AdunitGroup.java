package com.velsavan.ad.model.po;

import java.util.List;

/**
 * One group of adunits in a placement's config.
 */
public class AdunitGroup {
    /**
     * Not read from the config: Placement sets it to the group's key in AdPlacement.adunitGroup.
     */
    public String name;
    public List<Adunit> adunits;
    public boolean isBiddingGroup;
    /**
     * Load the adunits one at a time in ecpm order instead of all at once.
     */
    public boolean isSequentialCache;
    /**
     * Seconds. Values outside 5 to 50 are replaced by AdInstance.AD_LOAD_TIME_OUT_DEFAULT.
     */
    public float adLoadTimeOutSec;

    @Override
    public String toString() {
        return "AdunitGroup{" +
                "name='" + name + '\'' +
                ", isBiddingGroup=" + isBiddingGroup +
                ", isSequentialCache=" + isSequentialCache +
                ", adLoadTimeOutSec=" + adLoadTimeOutSec +
                ", adunits=" + adunits +
                '}';
    }
}
