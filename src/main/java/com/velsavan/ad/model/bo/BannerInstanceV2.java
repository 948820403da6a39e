/*
 * Attaches a banner view to the bottom of the current activity's content container and takes it
 * off again. Callers must call setActivity (and optionally setShowOffset) before a show. showImpl
 * and hide both post their view work to the UI thread through that activity. hide clears the
 * stored activity, so each show after a hide needs setActivity again. Subclasses supply the view
 * through getBanner and can react through the onAdShown and onAdHidden hooks, which run on the UI
 * thread after the view change.
 */
package com.velsavan.ad.model.bo;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;

public abstract class BannerInstanceV2 extends BannerInstance {
    private static final String TAG = "ZAD:BannerV2 ->";
    /**
     * Only used when building layout params, and only for FrameLayout and RelativeLayout
     * containers when it is above zero; LinearLayout containers never get a margin.
     */
    protected int showOffset;
    /**
     * Read by showImpl, hide and createBannerLayoutParams; set to null by the runnable that hide
     * posts.
     */
    protected Activity currentActivity;

    public BannerInstanceV2(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    @Override
    public boolean isReady() {
        return isLoaded;
    }

    @Override
    public void checkAndCacheImpl() {
        cache();
    }

    /**
     * 设置显示该广告的Activity, show时需要调用
     * @param activity 广告内容显示需要的Activity, 一般为当前展示的Activity
     */
    public void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * 设置显示该广告时相对于下边缘的偏移, 仅正数时生效
     * @param showOffset banner偏移值
     */
    public void setShowOffset(int showOffset) {
        this.showOffset = showOffset;
    }

    protected void onAdShown() {}
    protected void onAdHidden() {}

    public abstract View getBanner();
    public abstract float getBannerHeight();

    /**
     * 隐藏广告
     */
    public void hide() {
        // With no view or no activity, hide returns without calling onAdHidden.
        final View banner = getBanner();
        if (banner == null) {
            return;
        }
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner.getParent() != null) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                banner.setVisibility(View.INVISIBLE);
                onAdHidden();
                // After this, showImpl fails with "no valid currentActivity" until setActivity is
                // called again.
                currentActivity = null;
            }
        });
    }

    ViewGroup.LayoutParams createBannerLayoutParams(ViewGroup contentContainer) {
        ViewGroup.LayoutParams layoutParams;
        // Needs currentActivity to be non-null; showImpl checks this before it posts the runnable
        // that calls this method.
        DisplayMetrics displayMetrics = currentActivity.getResources().getDisplayMetrics();
        // 转换单位为 TypedValue.COMPLEX_UNIT_PX
        float bannerHeight = AdBannerManager.getInstance().getBannerAdSizeHeight();
        // The height is scaled by the screen density and then subtracted from showOffset. For
        // example, with showOffset 200, height 50 and density 2, the margin is 200 - 100 = 100.
        int bottomMargin = (int) (showOffset - bannerHeight * displayMetrics.density);
        // The params class matches the container type so the gravity, rule or margin set here
        // applies to that container.
        if (contentContainer instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (showOffset > 0) {
                ((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
            }
        } else if (contentContainer instanceof RelativeLayout) {
            // ALIGN_PARENT_BOTTOM pins the banner to the bottom of a RelativeLayout, as
            // Gravity.BOTTOM does for a FrameLayout.
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (showOffset > 0) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, bottomMargin);
            }
        } else {
            // 默认创建 LinearLayout，也可以按需扩展更多类型
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    @Override
    public boolean showImpl() {
        final View banner = getBanner();
        if (banner == null) {
            LogTool.e(TAG, "showImpl, failed to show for invalid banner view");
            return false;
        }
        // The view's int id is stored as a boxed tag so that findViewWithTag(banner.getId()) below
        // can match it by equals and tell whether this banner is already in the container.
        banner.setTag(banner.getId());
        if (currentActivity == null) {
            LogTool.e(TAG, "showImpl failed, no valid currentActivity.");
            return false;
        }
        // The view work runs later on the UI thread, so the true returned below means the show was
        // scheduled, not that the banner is already on screen.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // android.R.id.content is the activity's content root, where the banner is added
                // as a sibling of the app's own views.
                ViewGroup contentContainer = currentActivity.findViewById(android.R.id.content);
                banner.setVisibility(View.VISIBLE);
                // An attached banner is only brought to front, not added again. addView on a view
                // that already has a parent throws IllegalStateException, so a banner still in an
                // earlier activity's container is taken out of it first.
                if (contentContainer.findViewWithTag(banner.getId()) == null) {
                    if (banner.getParent() != null) {
                        ((ViewGroup) banner.getParent()).removeView(banner);
                    }
                    // Add the banner view to the content container
                    contentContainer.addView(banner, createBannerLayoutParams(contentContainer));
                    contentContainer.bringChildToFront(banner);
                } else {
                    // The tag was found, so the banner is already in this container and is only
                    // brought to the front of its current parent.
                    banner.getParent().bringChildToFront(banner);
                }
                onAdShown();
            }
        });
        return true;
    }

    @Override
    public void releaseAd() {
    }

}
