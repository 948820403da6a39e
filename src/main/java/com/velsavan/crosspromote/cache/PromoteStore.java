/*
 * Pages stay in the map for the store's lifetime and are reused when the same url is loaded again,
 * while the loaded and failed sets track their state by url. show needs a page already made by
 * load and reported free by isAvailable, and detachAll frees the container again afterwards.
 */
package com.velsavan.crosspromote.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavan.crosspromote.PromoteLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 推广页缓存容器
 * <p>
 * 每个url对应一个预加载的WebView，页面加载完成(onPageFinished)后即可显示。
 * 页面通过WebLinkBridge打开链接。WebView须在UI线程创建和使用。
 */
public class PromoteStore {
    private static final String TAG = "ZAD:" + PromoteStore.class.getSimpleName();
    private static final String BRIDGE_NAME = "WebLinkBridge";

    private final Context context;
    /**
     * Keyed by the url passed to load, not by whatever url the page ends up on.
     */
    private final Map<String, WebView> pages = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();
    private final Set<String> failed = new HashSet<>();

    public PromoteStore(Context context) {
        this.context = context;
    }

    /**
     * 开始加载页面；加载失败的页面不算加载完成，可再次load
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void load(final String url) {
        WebView page = pages.get(url);
        if (page == null) {
            page = new WebView(context);
            page.getSettings().setJavaScriptEnabled(true);
            // The bridge object is exposed to the page's JavaScript under BRIDGE_NAME, so page
            // script can call it to open links.
            page.addJavascriptInterface(new WebLinkBridge(context), BRIDGE_NAME);
            page.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    // onPageFinished also fires after an error, so a url recorded as failed is not
                    // marked loaded.
                    if (failed.contains(url))
                        return;
                    PromoteLog.debug(TAG, "page loaded: " + url);
                    loaded.add(url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    PromoteLog.error(TAG, "Failed to load " + url + ": " + description);
                    failed.add(url);
                }
            });
            pages.put(url, page);
        }
        // Cleared before each load so that a retry of a failed url can still be marked loaded.
        failed.remove(url);
        PromoteLog.debug(TAG, "load: " + url);
        page.loadUrl(url);
    }

    public boolean isLoaded(String url) {
        return loaded.contains(url);
    }

    /**
     * 页面存在且未显示在其他容器中
     */
    public boolean isAvailable(String url) {
        WebView page = pages.get(url);
        // A null parent means the WebView sits in no container, so show may add it.
        return page != null && page.getParent() == null;
    }

    public void show(String url, ViewGroup view) {
        // addView throws if the page still has a parent, so callers check isAvailable first.
        view.addView(pages.get(url), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示结束后，把该容器中的页面全部取下，以便下次再显示
     */
    public void detachAll(ViewGroup view) {
        for (WebView page : pages.values()) {
            // Only pages whose parent is this container are removed; pages shown in other
            // containers are left in place.
            if (page.getParent() == view)
                view.removeView(page);
        }
    }
}
