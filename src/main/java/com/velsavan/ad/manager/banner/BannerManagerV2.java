/*
 * Runs the single "default" banner placement from the banner2 config. showBanner records the
 * request and displays the placement's top cached instance, or starts a load when none is ready.
 * As a Placement listener, it swaps in a newly added top instance while a show is pending or
 * active. An EventBus subscription hides the banner when its activity is destroyed, and
 * AdBannerManager's listeners hear each height change. init must run first, or placement stays
 * null.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerManagerV2 implements BannerManager, Placement.Listener {

    private Placement placement;
    @Override
    public Placement getPlacement() {
        return placement;
    }

    /**
     * Differs from shown: shown records that a banner was requested, and currentBanner is non-null
     * only while an instance is actually displayed. shown can be true with no currentBanner while
     * waiting for a load.
     */
    BannerInstanceV2 currentBanner;

    private Activity activity;
    private boolean shown = false;

    private boolean fullWidth = false;

    private List<AdBannerListener> getBannerListeners() {
        return AdBannerManager.getInstance().getAdBannerListeners();
    }

    private boolean isBannerEnabled() {
        return AdBannerManager.getInstance().isEnabled();
    }

    @Override
    public boolean isFullWidth() {
        return fullWidth;
    }

    @Override
    public void init() {
        // Without a "default" entry, init returns before setting fullWidth or placement, so a
        // later showBanner logs and does nothing.
        Map<String, AdPlacement> bannerPlacements = AdConfigManager.getInstance().getBanner2Map();
        if (!bannerPlacements.containsKey("default")) {
            LogTool.e("ZAD:BannerV2 ->","BannerManagerV2 init failed, invalid banner2 config");
            return;
        }
        fullWidth = AdConfigManager.getInstance().isBannerFullWidth();
        placement = Placement.create("banner",bannerPlacements.get("default"));
        if (placement!=null) {
            placement.addListener(this);
        }

        LogTool.e("ZAD:BannerV2 ->","BannerManagerV2 inited.");
    }

    @Override
    public void cache() {
        // Caching only happens while banners are enabled and a show has been requested.
        if (!isBannerEnabled()) {
            return;
        }
        if (!isShown()) {
            return;
        }
        if (placement!=null) {
            placement.cache();
            LogTool.e("ZAD:BannerV2 ->",getAdInfo());
        }
    }

    /**
     * Kept so instances swapped in later by onAdInstanceAdded use the same offset as the original
     * show.
     */
    private int showOffset = 0;

    @Override
    public void showBanner(int offset, Activity actv) {
        LogTool.e("ZAD:BannerV2 ->", "showBanner with: " + offset + " : " + actv);
        if (placement == null) {
            LogTool.e("ZAD:BannerV2 ->","showBanner failed, invalid placement");
            return;
        }
        // A repeated show is ignored until hideBanner resets shown.
        if (isShown()) {
            LogTool.e("ZAD:BannerV2 ->","showBanner failed, banner is already shown.");
            return;
        }
        shown = true;
        showOffset = offset;
        activity = actv;
        if (activity == null) {
            activity = AdManager.getInstance().getActivity();
        }
        BannerInstanceV2 instance = (BannerInstanceV2)placement.getTopAdInstance();
        if (instance == null) {
            // Registered now as well, so a banner that onAdInstanceAdded displays later also hides
            // when its activity is destroyed.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // shown is already true here, so when a load completes, onAdInstanceAdded displays the
            // new instance.
            placement.cacheWithoutLoadInterval();
            return;
        }
        currentBanner = instance;
        currentBanner.setActivity(activity);
        currentBanner.setShowOffset(showOffset);
        currentBanner.show();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                LogTool.e("ZAD:BannerV2 ->", "registered subscriber for ActivityDestroyedMessage");
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:BannerV2 ->", e.toString());
        }
        for (AdBannerListener listener : getBannerListeners()) {
            // The float height is truncated to int for listeners; hideBanner later reports 0.
            listener.onAdHeightChanged((int) currentBanner.getBannerHeight());
        }
    }

    @Override
    public void hideBanner() {
        LogTool.e("ZAD:BannerV2 ->","hideBanner, isShown:" + shown);
        // Cleared before the null check, so a pending show with nothing displayed yet is cancelled
        // and later onAdInstanceAdded calls do nothing.
        shown = false; //判断是否重复显示
        if (currentBanner == null) {
            LogTool.e("ZAD:BannerV2 ->","hideBanner failed, self.currentBanner is empty (no banner was shown now.)");
            return;
        }

        currentBanner.hide();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:BannerV2 ->", e.toString());
        }
        for (AdBannerListener listener : getBannerListeners()) {
            listener.onAdHeightChanged(0);
        }
        LogTool.e("ZAD:BannerV2 ->", "hideBanner finished, currentActivity = " + activity + " currentBanner = " + currentBanner);
        activity = null;
        currentBanner = null;
    }

    /**
     * Delivered on the main thread. The activity is compared by reference, so only the destruction
     * of the activity this banner was shown in hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityDestroyed(ActivityDestroyedMessage message) {
        LogTool.e("ZAD:BannerV2 ->","onActivityDestroyed : " + message);
        if (message.getActivity()==activity) {
            LogTool.e("ZAD:BannerV2 ->","activity: " + message.getActivity().getClass().getName() + " destroyed.");
            hideBanner();
        }
    }

    @Override
    public boolean isShown(){
        return shown;
    }

    @Override
    public boolean isShowing() {
        return (currentBanner!=null);
    }

    @Override
    public float getBannerHeight() {
        // Reports AdBannerManager's size height whenever a show was requested, even before an
        // instance is displayed.
        if (isShown()) {
            return AdBannerManager.getInstance().getBannerAdSizeHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void onAdInstanceAdded(Placement placement, AdInstance adInstance) {
        if (!isShown()) {
            LogTool.e("ZAD:BannerV2 ->","onAdInstanceAdded, do nothing with isShown() == false");
            return;
        }

        BannerInstanceV2 instance = null;

        // Asks the placement using the displayed unit's ecpm. Getting back the same instance means
        // there is nothing to switch.
        if (currentBanner!=null) {
            instance = (BannerInstanceV2) this.placement.getTopAdInstance(currentBanner.adunit.ecpm);
            if (currentBanner==instance) {
                LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, do nothing because top ad instance is current showing.");
                return;
            }
        } else {
            instance = (BannerInstanceV2) this.placement.getTopAdInstance();
        }

        if (instance == null) {
            LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, failed to get top ad instance from placement: " + this.placement);
            return;
        }

        // The old banner is hidden before the new one is shown, so one instance is on screen at a
        // time.
        if (currentBanner!=null) {
            currentBanner.hide();
        }
        currentBanner = instance;
        currentBanner.setActivity(activity);
        currentBanner.setShowOffset(showOffset);
        currentBanner.show();
        for (AdBannerListener listener : getBannerListeners()) {
            listener.onAdHeightChanged((int) currentBanner.getBannerHeight());
        }
    }

    @Override
    public void onAdInstanceRemoved(Placement placement) {
    }

    @Override
    public String getAdInfo() {
        StringBuilder b = new StringBuilder();
        b.append("\nBanner : shown = "+ shown + " isEnabled: " + this.isBannerEnabled());
        // Dereferences placement, so this needs a successful init; cache() only calls it after its
        // own null check.
        b.append(placement.getAdInfo());
        if (currentBanner != null) {
            b.append("\nCurrentBanner:" + currentBanner.adunit.partner + " : " +
                    currentBanner.adunit.id + " , ecpm : " + currentBanner.adunit.ecpm);
        }
        return b.toString();
    }
}
