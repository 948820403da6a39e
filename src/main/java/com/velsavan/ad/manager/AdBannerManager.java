/*
 * Singleton front for banner ads that delegates to one of two banner implementations, chosen on
 * the first init call from the ad config. It also persists an enabled flag in the
 * "zad_local_setting" preferences, holds banner listeners and converts the banner height from dp
 * to pixels. Before init, every delegating method does nothing or returns false, 0, null or an
 * error string.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.banner.BannerManager;
import com.velsavan.ad.manager.banner.BannerManagerV1;
import com.velsavan.ad.manager.banner.BannerManagerV2;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdBannerManager {
    /**
     * Created eagerly when the class loads, so the constructor runs on the first use of
     * AdBannerManager; AdManager must already hold an activity by then, because the constructor
     * reads that activity's preferences.
     */
    private static final AdBannerManager instance = new AdBannerManager();

    private boolean initialized = false;

    private BannerManager bannerManager = null;

    private SharedPreferences preferences = null;
    private boolean enabled;

    /**
     * getAdBannerListeners returns this live list, not a copy; add accepts duplicates, and remove
     * drops only the first match.
     */
    private List<AdBannerListener> listeners = new ArrayList<>();

    private AdBannerManager() {
        enabled = false;
        // The flag is restored from disk, so a value set in an earlier session survives; it is
        // false when nothing was ever stored.
        preferences = AdManager.getInstance().getActivity().getSharedPreferences(
                "zad_local_setting", Context.MODE_PRIVATE);

        enabled = preferences.getBoolean("banner", false);
    }

    public static AdBannerManager getInstance() {
        return instance;
    }

    public void addAdBannerListener(AdBannerListener adBannerListener) {
        listeners.add(adBannerListener);
    }

    public void removeAdBannerListener(AdBannerListener adBannerListener) {
        listeners.remove(adBannerListener);
    }

    public List<AdBannerListener> getAdBannerListeners() {
        return listeners;
    }

    public void init(AdConfigManager config) {
        // Only the first call chooses the implementation; later calls keep it, even when given a
        // different config.
        if (this.initialized)
            return;

        this.initialized = true;

        final Map<String, AdPlacement> banner2Map = config.getBanner2Map();
        // V2 is picked only when the banner2 map has a "default" entry; a null map, or one holding
        // only other keys, falls back to V1.
        if (banner2Map != null &&
                banner2Map.containsKey("default")) {
            // 'banner2' config present, use V2
            LogTool.e("ZAD:Banner ->", "banner2 config detected, using banner2 logic.");
            bannerManager = new BannerManagerV2();
            bannerManager.init();
        } else {
            LogTool.e("ZAD:Banner ->", "using banner1 logic.");
            bannerManager = new BannerManagerV1();
            bannerManager.init();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        // Skipping an unchanged value avoids a needless disk write; commit then writes
        // synchronously on the calling thread.
        if (this.enabled == enabled)
            return;

        this.enabled = enabled;

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("banner", this.enabled);
        editor.commit();
    }

    /**
     * Informs the caller if the banner ad is shown full width.
     *
     * @return true if the banner is full width.
     */
    public boolean isFullWidth() {
        if (bannerManager != null) {
            return bannerManager.isFullWidth();
        }
        return false;
    }

    public boolean isStandardHeight() {
        return AdConfigManager.getInstance().isBannerStandardHeight();
    }

    public int getBannerAdSizeHeight() {
        // Heights are in dp: 50 when the config asks for standard height, 42 otherwise.
        return isStandardHeight() ? 50 : 42;
    }

    public void cache() {
        if (bannerManager != null) {
            bannerManager.cache();
        }
    }

    public Placement getPlacement() {
        if (bannerManager == null) {
            return null;
        }

        return bannerManager.getPlacement();
    }

    public void showBanner(int pos, Activity context) {
        if (bannerManager != null) {
            bannerManager.showBanner(pos, context);
        }
    }

    public void hideBanner() {
        if (bannerManager != null) {
            bannerManager.hideBanner();
        }
    }

    public boolean isShown() {
        return bannerManager != null && bannerManager.isShown();
    }

    public boolean isShowing() {
        return bannerManager != null && bannerManager.isShowing();
    }

    public float getBannerHeight() {
        if (bannerManager == null)
            return 0;

        return bannerManager.getBannerHeight();
    }

    public float getBannerHeightInPixels() {
        // Without an activity there are no display metrics, so the dp value is returned
        // unconverted.
        if (AdManager.getInstance().getActivity() == null)
            return getBannerHeight();

        // Multiplies the dp height by the display density; for example, 50 dp at density 2.0 gives
        // 100 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                getBannerHeight(),
                AdManager.getInstance().getActivity().getResources().getDisplayMetrics());
    }

    public boolean hasNavigationBar() {
        boolean hasMenuKey =
                ViewConfiguration.get(AdManager
                        .getInstance().getActivity())
                        .hasPermanentMenuKey();
        boolean hasBackKey =
                KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // True only when the device has neither a permanent menu key nor a hardware back key.
        return !hasMenuKey && !hasBackKey;
    }

    public String getAdInfo() {
        // Without a delegate, only this one-line message is returned, with no separator lines.
        if (bannerManager == null)
            return "\n" + "invalid banner manager";

        String info = bannerManager.getAdInfo();

        String heightInfo = "\n" + "Banner height in pixel:" + getBannerHeightInPixels();

        return "\n===============================" +
                info +
                heightInfo +
                "\n===============================";
    }

    public void printAdInfo() {
        LogTool.e("ZAD:Banner ->", getAdInfo());
    }
}
