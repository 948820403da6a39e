/*
 * Data holder for one ad unit's configuration. Placement reads ecpm to pick and compare cached
 * ads, and RVInstance reads autoRewardAfterSeconds.
 */
package com.velsavan.ad.model.po;

import java.util.List;

public class Adunit {
    public String id;
    public String partner;
    public double ecpm;
    public List<AdBidder> bidders;
    /**
     * Zero or less turns off the automatic reward on close in RVInstance.
     */
    public int autoRewardAfterSeconds;
    public boolean isBidding;
    public boolean isSmartSeg;
    public int duration;

    @Override
    public String toString() {
        // The bidders list is left out of the printed text.
        return "Adunit{" +
                "partner='" + partner + '\'' +
                ", id='" + id + '\'' +
                ", ecpm=" + ecpm +
                ", isBidding=" + isBidding +
                ", isSmartSeg=" + isSmartSeg +
                ", duration=" + duration +
                ", autoRewardAfterSeconds=" + autoRewardAfterSeconds +
                '}';
    }
}
