// Stand-in for com.umeng.socialize.PlatformConfig of the Umeng share SDK (not served): keeps the
// appKey set for each platform; ShareAction refuses a platform that has none.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        APP_KEYS.put(SHARE_MEDIA.SINA, appKey);
    }

    /**
     * One WeChat key serves both the session and the timeline.
     */
    public static void setWeixin(String appKey, String appSecret) {
        APP_KEYS.put(SHARE_MEDIA.WEIXIN, appKey);
        APP_KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, appKey);
    }

    public static void setQQZone(String appKey, String appSecret) {
        APP_KEYS.put(SHARE_MEDIA.QQ, appKey);
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        String appKey = APP_KEYS.get(platform);
        return appKey != null && !appKey.isEmpty();
    }
}
