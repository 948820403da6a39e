/*
 * Rewarded-video ad instance that adds readiness expiry, a once-per-show reward guard and an
 * optional automatic reward on close to the base AdInstance. show() clears the reward flag,
 * onAdRewarded sets it only on the first reward, and onAdClosed can grant the reward when the ad
 * was open longer than the adunit's configured seconds. Cache requests go into the rewarded-video
 * manager's queue.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Calendar;

public abstract class RVInstance extends AdInstance {

    private final String TAG = "ZAD:RVInstance";
    /**
     * Reset by each show(), so every show can grant at most one reward.
     */
    boolean isGivenReward;

    public RVInstance(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup group) {
        super(adunit, adInstanceListener, group);
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }


    @Override
    protected void checkAndCacheImpl() {
        AdRewardedVideoManager.getInstance().addToCacheQueue(this);
    }

    @Override
    public boolean isRewarded() {
        return isGivenReward;
    }

    /**
     * Loads last 30 minutes (1 000 × 60 × 30 = 1 800 000 ms) after loadedTime in both branches; an
     * instance that is not loaded or has no load time never counts as expired.
     */
    protected boolean isExpired() {
        if (loadedTime <= 0 || !isLoaded) {
            return false;
        }

        if (AdManager.isProduction()) {
            return Calendar.getInstance().getTimeInMillis() - loadedTime > 1000 * 60 * 30;
        } else {
            return Calendar.getInstance().getTimeInMillis() - loadedTime > 1000 * 60 * 30;
        }
    }

    @Override
    public boolean show() {
        isGivenReward = false;
        return super.show();
    }

    @Override
    public void onAdRewarded() {
        if (isGivenReward) {
            return;
        }

        super.onAdRewarded();
        isGivenReward = true;
    }

    @Override
    public void onAdClosed() {
        // The automatic reward is granted before super.onAdClosed, so the reward callback comes
        // before the close; e.g. with a limit of 15 seconds and 20 seconds since the last show,
        // the reward fires, and onAdRewarded's guard prevents a second reward.
        if (adunit.autoRewardAfterSeconds > 0) {
            if (getSecondsToLastShow() > adunit.autoRewardAfterSeconds) {
                onAdRewarded();
            }
        }

        super.onAdClosed();
    }

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }
}
