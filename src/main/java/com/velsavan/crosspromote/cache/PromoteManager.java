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
     * @param type
     */
    public void prepare(String type) {
        if (store.isLoaded(type))
            return;
        store.load(type);
    }

    /**
     * 判断广告是否可显示
     * 
     * @param type
     * @return
     */
    public boolean canShow(String type) {
        return store.isLoaded(type) && store.isAvailable(type);
    }

    /**
     * 尝试显示广告
     * 
     * @param type
     * @param view
     * @return 是否显示
     */
    public boolean show(String type, ViewGroup view) {
        if (!canShow(type))
            return false;

        store.show(type, view);
        return true;
    }

    public boolean detachAll(ViewGroup view) {
        store.detachAll(view);
        return true;
    }
}
