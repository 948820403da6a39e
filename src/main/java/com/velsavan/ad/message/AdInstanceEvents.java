/*
 * Each event captures the instance and its group's placement when it is built, so later reads
 * never go back to the group. The five subclasses add no state of their own; only their class
 * tells a subscriber which show event arrived.
 */
package com.velsavan.ad.message;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

/**
 * Show events an AdInstanceGroup posts for its instances. Each names the instance and the
 * placement of the group, and the placement's ad type tells the placement managers apart.
 */
public class AdInstanceEvents {
    /**
     * Its constructor is package-private, so the event kinds cannot be extended outside this
     * package.
     */
    public static abstract class AdInstanceEvent {
        private AdInstance instance;
        private Placement placement;

        AdInstanceEvent(AdInstance instance, AdInstanceGroup group) {
            this.instance = instance;
            // The group must not be null, and its placement should be set by now, since getAdType
            // later reads through the stored placement.
            this.placement = group.getPlacement();
        }

        public AdInstance getInstance() {
            return instance;
        }

        public Placement getPlacement() {
            return placement;
        }

        /**
         * Delegates to the stored placement, so it fails with a NullPointerException if the group
         * had no placement.
         */
        public String getAdType() {
            return placement.getAdType();
        }
    }

    public static class AdOpenedEvent extends AdInstanceEvent {
        public AdOpenedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdOpenFailedEvent extends AdInstanceEvent {
        public AdOpenFailedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdClosedEvent extends AdInstanceEvent {
        public AdClosedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdRewardedEvent extends AdInstanceEvent {
        public AdRewardedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdClickedEvent extends AdInstanceEvent {
        public AdClickedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }
}
