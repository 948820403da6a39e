/*
 * Wraps a Mintegral rewarded-video handler that is created with its listener in the constructor,
 * and maps its events onto RVInstance. cacheImpl loads and showImpl shows, and outcomes arrive
 * through the listener. A reward is decided on close from whether the video was fully viewed.
 * releaseAd keeps the handler for later loads.
 */
package com.velsavan.ad.adapter.mintegralcn;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class MIntegralRVInstance extends RVInstance {

    MTGRewardVideoHandler mMTGRewardVideoHandler;

    public MIntegralRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        super(adunit, listener, group);

        // Requires AdManager's activity to be set when the instance is constructed.
        mMTGRewardVideoHandler = new MTGRewardVideoHandler(AdManager.getInstance().getActivity(), adunit.id);
        mMTGRewardVideoHandler.playVideoMute(1);

        mMTGRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String s) {
                // Success is signalled by the video-load callback; onLoadSuccess is left empty.
                onAdLoadSucceed();
            }

            @Override
            public void onLoadSuccess(String s) {

            }

            @Override
            public void onVideoLoadFail(String errorMessage) {
                onAdLoadFailed(errorMessage);
            }


            @Override
            public void onAdShow() {
                onAdOpened();
            }

            @Override
            public void onShowFail(String s) {
                // A failed show is reported as a failed open.
                onAdOpenFailed();
            }

            @Override
            public void onVideoAdClicked(String s) {
                onAdClicked();
            }

            @Override
            public void onVideoComplete(String s) {

            }

            @Override
            public void onEndcardShow(String s) {

            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                // The reward depends only on full viewing; the SDK's reward name and amount are
                // ignored. It is reported before the close, so listeners see the reward first.
                if (isCompleteView) {
                    onAdRewarded();
                }
                onAdClosed();
            }
        });
    }

    @Override
    public boolean isReady() {
        // The base check short-circuits before the handler's own readiness is queried.
        return (super.isReady() && mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady());
    }

    @Override
    public boolean cacheImpl() {
        mMTGRewardVideoHandler.load();
        return true;
    }

    @Override
    protected boolean showImpl() {
        // Returns true regardless; a failure comes back through onShowFail.
        mMTGRewardVideoHandler.show("1");
        return true;
    }

    @Override
    public void releaseAd() {

    }
}
