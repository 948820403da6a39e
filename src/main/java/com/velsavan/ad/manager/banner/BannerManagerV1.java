/*
 * Runs a single banner slot pinned to the bottom of the screen. init builds ad instances from the
 * configured banner ad units, sorts them, and creates a tagged container. cache then loads those
 * instances one at a time in sorted order until one succeeds. showBanner marks the slot shown,
 * builds layout params that suit the activity's root layout, and attaches any banner already
 * loaded; instance callbacks attach each later load and move on to the next unit when a load
 * fails. cache runs at most once every 60 seconds and waits out the loaded unit's duration.
 * hideBanner detaches the container and clears the loaded banner, the activity and the timestamps.
 * init must run first, because the other methods use the container it creates.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstanceV1;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.partner.AdInstanceCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BannerManagerV1 implements BannerManager {
    // 所有广告实例
    private List<AdInstance> adInstances = new ArrayList<>();
    // 当前加载的 banner
    private BannerInstanceV1 loadedBanner = null;

    /**
     * True from showBanner until hideBanner; attachBanner and cache do nothing while it is false.
     */
    private boolean shown = false;
    private boolean fullWidth = false;

    // banner 显示的容器
    private RelativeLayout bannerLayout;
    // 布局属性
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Activity passed to showBanner; null means the root is looked up through AdManager's activity
     * instead.
     */
    private Activity activity;


    // 当前缓存的 adunit 索引
    private int cacheIndex = 0;
    // 上次 固定间隔 的缓存时间
    private long lastCacheTime = 0;
    // 展示时间
    private long lastShowTime = 0;

    /**
     * Must be called before showBanner, since attachBanner and removeBanner use the container
     * built here.
     */
    @Override
    public void init() {
        fullWidth = AdConfigManager.getInstance().isBannerFullWidth();
        loadBanners();
        createBannerLayout();
        LogTool.e("ZAD:BannerV1 ->", "BannerManagerV1 inited.");
    }

    @Override
    public Placement getPlacement() {
        // Always returns null; this manager supplies no Placement.
        return null;
    }

    private List<AdBannerListener> getBannerListeners() {
        return AdBannerManager.getInstance().getAdBannerListeners();
    }

    /**
     * The sorted list order is the fallback order: cache starts at index 0 and each load failure
     * moves to the next index.
     */
    private void loadBanners() {
        for (Adunit ad : AdConfigManager.getInstance().getAdBannerList()) {
            AdInstance instance = AdInstanceCreator.createBanner(ad, instanceListener);
            // createBanner may return null, and those ad units are left out of the list.
            if (instance != null) {
                adInstances.add(instance);
            }
        }
        // 排序
        Collections.sort(adInstances);
    }

    /**
     * create banner layout
     */
    private void createBannerLayout() {
        bannerLayout = new RelativeLayout(AdManager.getInstance().getActivity());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tag lets attachBanner and removeBanner find this container inside the root view.
        bannerLayout.setTag("zad_banner");
        bannerLayout.setLayoutParams(rlp);
    }

    // 广告开关
    private boolean isManagerEnabled() {
        return AdBannerManager.getInstance().isEnabled();
    }

    // 是否全宽
    @Override
    public boolean isFullWidth() {
        return fullWidth;
    }

    // 缓存 banner 广告
    @Override
    public void cache() {

        if (!isManagerEnabled()) {
            return;
        }

        if (!shown) {
            return;
        }

        if (adInstances == null || adInstances.isEmpty()) {
            return;
        }

        LogTool.e("ZAD:BannerV1 ->", "    now - lastShowTime : " + FormatTool.twoDecimalFormat.format((Calendar.getInstance().getTimeInMillis() - lastShowTime) / 1000.0) + "s");

        // If the clock has moved back so that the last cache time lies in the future, resetting it
        // to 0 stops the throttle from blocking until the clock catches up.
        if (lastCacheTime > Calendar.getInstance().getTimeInMillis()) { // 上次缓存时间在后
            lastCacheTime = 0; // 重置缓存时间
        }
        // Example: last cache at t and now t+45s gives 45000 < 60000, so skip; at t+60s the check
        // passes.
        if (Calendar.getInstance().getTimeInMillis() - lastCacheTime < 60000L) { // 限制最小刷新间隔
            LogTool.e("ZAD:", "Cache ad failed, because banner is in caching interval.");
            LogTool.e("ZAD:", "     lastCacheTime : " + FormatTool.formatDate(lastCacheTime));
            LogTool.e("ZAD:", "     now to lastCacheTime : " + FormatTool.twoDecimalFormat.format((Calendar.getInstance().getTimeInMillis() - lastCacheTime) / 1000.0) + "s");
            return;
        }

        // 如果广告实例正在缓存，并且缓存时间在 1分钟 内，跳过本次缓存，否则继续缓存，替换掉之前的缓存
        if (isAnyLoading() && Calendar.getInstance().getTimeInMillis() - lastCacheTime <= 60000L) {
            return;
        }

        // 正在显示中，并且没有达到刷新时间，跳过本次刷新
        if (loadedBanner != null && Calendar.getInstance().getTimeInMillis() - lastShowTime < loadedBanner.adunit.duration * 1000) {
            return;
        }

        LogTool.e("ZAD:BannerV1 ->", "Start caching banner ...");
        LogTool.e("ZAD:BannerV1 ->", "    lastCacheTime : " + FormatTool.formatDate(lastCacheTime));
        LogTool.e("ZAD:BannerV1 ->", "    lastShowTime : " + FormatTool.formatDate(lastShowTime));
        LogTool.e("ZAD:BannerV1 ->", "    isLoading : " + isAnyLoading());
        LogTool.e("ZAD:BannerV1 ->", "    Refresh after : " + FormatTool.twoDecimalFormat.format((Calendar.getInstance().getTimeInMillis() - lastShowTime) / 1000.0) + "s");

        // Each cycle restarts at the first instance; onAdLoadFailed moves cacheIndex forward.
        cacheIndex = 0;
        cacheInstance(cacheIndex);

        //记录缓存时间
        lastShowTime = 0;
        // lastShowTime was zeroed just above, so the duration gate will not hold back a later
        // cache until a new load succeeds and records a new time; this timestamp drives the
        // 60-second throttle.
        lastCacheTime = Calendar.getInstance().getTimeInMillis();

        LogTool.e("ZAD:BannerV1 ->", getAdInfo());
    }

    private void cacheInstance(int index) {
        if (!isManagerEnabled()) {
            return;
        }
        LogTool.e("ZAD:BannerV1 ->", "    cache banner ad index : " + index);
        // index must be inside the list: cache checks that the list is not empty, and
        // onAdLoadFailed checks against its size.
        adInstances.get(index).checkAndCache();
    }

    // 显示
    @Override
    public void showBanner(int manualHeight, Activity activity) {

        // A repeated showBanner is ignored until hideBanner clears shown.
        if (shown) {
            LogTool.e("ZAD:BannerV1 ->", "showBanner failed, isShown == TRUE, ignore duplicate showBanner request");
            return;
        }
        hideBanner();

        shown = true;
        this.activity = activity;

        // The root is the first child of the content view, found the same way in attachBanner and
        // removeBanner.
        ViewGroup root;
        if (activity == null) {
            root = (ViewGroup) AdManager.getInstance().getActivity().findViewById(android.R.id.content);
            root = (ViewGroup) root.getChildAt(0);
        } else {
            root = (ViewGroup) activity.findViewById(android.R.id.content);
            root = (ViewGroup) root.getChildAt(0);
        }

        // Example: manualHeight 200 px at density 2.0 gives 200 - 84 = 116 px of bottom margin.
        int bottomMargin = (int) (manualHeight - AdManager.getInstance().getActivity().getResources().getDisplayMetrics().density * 42.0F);

        // Params depend on the root type so the container sits at the bottom; a root of any other
        // type gets plain LinearLayout params with no gravity and no margin.
        if (root instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // The margin is applied only for a positive manualHeight; otherwise the container sits
            // flush at the bottom.
            if (manualHeight > 0) {
                ((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
            }
        } else if (root instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (manualHeight > 0) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, bottomMargin);
            }
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A banner that loaded while hidden is attached now; later loads are added in
        // onAdLoadSucceed through attachBanner.
        attachBanner();
        // Starts a load if the throttle and duration gates allow it; the result arrives through
        // instanceListener.
        cache();
    }

    // 隐藏
    @Override
    public void hideBanner() {

        if (!shown) {
            LogTool.e("ZAD:BannerV1 ->", "hideBanner failed, isShown == FALSE, ignore duplicate hideBanner request");
            return;
        }

        // shown is cleared first; removeBanner then resets the loaded banner and the timestamps.
        shown = false;
        removeBanner();
    }

    // 是否显示中
    @Override
    public boolean isShown() {
        return shown;
    }

    // 是否正在播放
    @Override
    public boolean isShowing() {
        // True once any instance has loaded and until removeBanner resets it, whether or not it is
        // attached.
        return loadedBanner != null;
    }

    // 获取高度
    @Override
    public float getBannerHeight() {
        // Reports a fixed 42 whenever shown, even before a banner loads; the measured pixel height
        // reaches listeners through layoutListener.
        return isShown() ? 42 : 0;
    }

    // 监听 banner 高度变化
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Fires once: it reports the container's height and then removes itself, and each
        // attachBanner registers it again.
        @Override
        public void onGlobalLayout() {
            LogTool.e("ZAD:BannerV1 ->", "ViewTreeObserver : " + bannerLayout.getHeight());
            for (AdBannerListener listener : getBannerListeners()) {
                listener.onAdHeightChanged(bannerLayout.getHeight());
            }
            // removeOnGlobalLayoutListener exists only from API 16; older devices use the earlier
            // method name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bannerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                bannerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    };

    /*********************** inner **********************/

    // 将 banner 展现在屏幕上
    private void attachBanner() {
        // A banner that loads while the slot is hidden is only stored here and gets attached on
        // the next showBanner.
        if (!shown || loadedBanner == null) {
            return;
        }

        bannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        ViewGroup root;
        if (activity == null) {
            root = (ViewGroup) AdManager.getInstance().getActivity().findViewById(android.R.id.content);
            root = (ViewGroup) root.getChildAt(0);
        } else {
            root = (ViewGroup) activity.findViewById(android.R.id.content);
            root = (ViewGroup) root.getChildAt(0);
        }

        RelativeLayout existingContainer = root.findViewWithTag("zad_banner");
        // If this container is already in the root, its old banner view is cleared so only the new
        // one remains; otherwise the container is added with the params from showBanner.
        if (existingContainer != null && existingContainer == bannerLayout) {
            bannerLayout.removeAllViews();
        } else {
            root.addView(bannerLayout, layoutParams);
        }
        // Set again so that a container being reused picks up the params from the latest
        // showBanner.
        bannerLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The banner view is centred horizontally inside the full-width container.
        bannerLayout.addView(loadedBanner.getBanner(), params);
        bannerLayout.setVisibility(View.VISIBLE);

        // Brings the container to the front so it draws above the root's other children.
        root.bringChildToFront(bannerLayout);
    }

    // 移除 banner
    private void removeBanner() {
        ViewGroup root;
        if (activity == null) {
            root = (ViewGroup) AdManager.getInstance().getActivity().findViewById(android.R.id.content);
            root = (ViewGroup) root.getChildAt(0);
        } else {
            root = (ViewGroup) activity.findViewById(android.R.id.content);
            root = (ViewGroup) root.getChildAt(0);
        }

        RelativeLayout existingContainer = root.findViewWithTag("zad_banner");
        // Detaches only when this exact container is found in the root, and tells listeners the
        // height is now 0.
        if (existingContainer != null && existingContainer == bannerLayout) {
            bannerLayout.removeAllViews();
            bannerLayout.forceLayout();
            bannerLayout.setVisibility(View.GONE);
            for (AdBannerListener listener : getBannerListeners()) {
                listener.onAdHeightChanged(0);
            }

            root.removeView(bannerLayout);
        }

        // Runs even when the container was not found, so the state is cleared either way.
        resetState();
    }

    // 移除 banner 后重置状态
    private void resetState() {
        // Clearing lastCacheTime lets the next showBanner cache at once, without waiting out the
        // 60-second throttle.
        activity = null;
        loadedBanner = null;
        lastShowTime = 0;
        lastCacheTime = 0;
    }

    private AdInstanceListener instanceListener = new AdInstanceListener() {
        @Override
        public void onAdLoadSucceed(AdInstance instance) {
            LogTool.e("ZAD:BannerV1 ->", " onAdLoadSucceed : " + instance);
            // Each success replaces the current banner and restarts the duration clock that the
            // cache gate checks.
            loadedBanner = (BannerInstanceV1) instance;
            lastShowTime = Calendar.getInstance().getTimeInMillis();
            attachBanner();
        }

        @Override
        public void onAdLoadFailed(AdInstance instance, AdError error) {
            LogTool.e("ZAD:BannerV1 ->", " onAdLoadFailed  : " + instance);
            LogTool.e("ZAD:BannerV1 ->", " onAdLoadFailed  : " + error.getErrorMessage());
            // 缓存失败
            // 将 index 改为下一个
            cacheIndex += 1;
            // The chain stops after the last instance; nothing more loads until a later cache call
            // passes its gates.
            if (cacheIndex < adInstances.size() ) {
                cacheInstance(cacheIndex);
            }
            // The failed instance's flags are cleared only after the next instance has been asked
            // to cache.
            instance.isLoading = false;
            instance.isLoaded = false;
        }

        @Override
        public void onAdOpened(AdInstance instance) {
            LogTool.e("ZAD:BannerV1 ->", " onAdOpened : " + instance);
        }

        @Override
        public void onAdOpenFailed(AdInstance instance) { }

        @Override
        public void onAdRewarded(AdInstance instance) { }

        @Override
        public void onAdClicked(AdInstance instance) {
            LogTool.e("ZAD:BannerV1 ->", " onAdClicked : " + instance);
        }

        @Override
        public void onAdClosed(AdInstance instance) {
            LogTool.e("ZAD:BannerV1 ->", " onAdClosed : " + instance);
            // Closing a banner asks for a new one, and the usual cache gates still apply.
            cache();
        }
    };

    // banner 的缓存状态
    private boolean isAnyLoading() {
        // Returns true as soon as any instance reports that it is loading; an empty list gives
        // false.
        for (AdInstance instance : adInstances) {
            if (instance.isLoading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAdInfo() {
        // Example output: "\nBanner : shown = true", followed by a line of partner, id and ecpm
        // when a banner is loaded.
        StringBuilder result = new StringBuilder();
        result.append("\n");
        result.append("Banner : shown = ").append(shown);
        if (loadedBanner != null) {
            result.append("\n");
            result.append(loadedBanner.adunit.partner).append(" : ").append(loadedBanner.adunit.id);
            result.append(" , ecpm : ").append(loadedBanner.adunit.ecpm);
        }
        return result.toString();
    }
}
