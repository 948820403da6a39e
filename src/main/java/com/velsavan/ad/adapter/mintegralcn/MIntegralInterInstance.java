/*
 * Wraps a Mintegral interstitial-video handler that is created with its listener in the
 * constructor, so one handler serves this instance for its whole life. cacheImpl and showImpl only
 * call load and show, and results come back through the listener. Load success comes from
 * onVideoLoadSuccess, not onLoadSuccess. releaseAd leaves the handler in place, so the instance
 * can be loaded again.
 */
package com.velsavan.ad.adapter.mintegralcn;

import android.util.Log;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class MIntegralInterInstance extends InterInstance {

    MTGInterstitialVideoHandler mMtgInterstitialVideoHandler;

    public MIntegralInterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        super(adunit, listener, group);
        // Requires AdManager's activity to be set at construction time; the handler is bound to
        // that activity and to the unit id.
        mMtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(AdManager.getInstance().getActivity(), adunit.id);

        mMtgInterstitialVideoHandler.playVideoMute(1);

        mMtgInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            @Override
            public void onVideoLoadSuccess(String adSource) {
                // Logs the calling thread along with the ad source as the load succeeds.
                Log.e("ZAD:", "onLoadSuccess:" + Thread.currentThread() + ":" + adSource);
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
                // A show failure is reported as a failed open, not as a load failure.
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
            public void onAdClose(boolean b) {
                // The boolean from the SDK is ignored; every close is reported the same way.
                onAdClosed();
            }
        });
    }

    @Override
    public boolean isReady() {
        // The base check comes first and short-circuits, so the handler is only asked when the
        // base class is ready.
        return (super.isReady() && mMtgInterstitialVideoHandler != null && mMtgInterstitialVideoHandler.isReady());
    }

    @Override
    public boolean cacheImpl() {
        mMtgInterstitialVideoHandler.load();
        return true;
    }

    @Override
    protected boolean showImpl() {
        // Returns true whatever the outcome; a failed show arrives later through onShowFail.
        mMtgInterstitialVideoHandler.show();
        return true;
    }


    @Override
    public void releaseAd() {

    }
}
