/*
 * Process-wide front for a store of promotions keyed by URL. Callers call prepare first to start
 * loading a URL, then show. show hands the URL and target view to the store only once the store
 * reports that entry as both loaded and available. detachAll passes a view straight through to the
 * store and always returns true.
 */
package com.velsavan.crosspromote.cache;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 广告缓存管理工具类
 * <p>
 * 
 * 常规使用步骤：
 * <li>先调用prepare()预加载</li>
 * <li>然后调用show()来尝试显示</li>
 */
public class PromoteManager {
    private static final Object LOCK = new Object();
    private static PromoteManager instance = null;
    private PromoteStore store;// 广告缓存容器

    /**
     * 获取单实例
     */
    public static PromoteManager getInstance(Context context) {
        // The instance is built from the first caller's context, and later calls ignore their
        // context argument.
        if (instance == null)
            synchronized (LOCK) {
                instance = new PromoteManager(context);
            }
        return instance;
    }

    private PromoteManager(Context context) {
        store = new PromoteStore(context);
    }

    /**
     * 预加载广告
     * 
     * @param url
     */
    public void prepare(String url) {
        // Returning early for an already-loaded URL keeps repeated prepare calls from loading the
        // same entry again.
        if (store.isLoaded(url))
            return;
        store.load(url);
    }

    /**
     * 判断广告是否可显示
     * 
     * @param url
     * @return
     */
    public boolean canShow(String url) {
        return store.isLoaded(url) && store.isAvailable(url);
    }

    /**
     * 尝试显示广告
     * 
     * @param url
     * @param view
     * @return 是否显示
     */
    public boolean show(String url, ViewGroup view) {
        // When the entry is not ready, false is returned and the view is left untouched.
        if (!canShow(url))
            return false;

        store.show(url, view);
        return true;
    }

    public boolean detachAll(ViewGroup view) {
        store.detachAll(view);
        return true;
    }
}
