/*
 * Holds the shared log tag, the permission request code, a settings key and the integer platform
 * codes that SocialManager maps to share targets.
 */
package com.velsavan.social.cn;

/**
 * 社交相关常量
 */
public class SocialConstant {
    public static final String TAG = "ZSOCIAL:";// 日志标签，方便查找社交模块的日志
    /**
     * Request code sent with the permission request made before each share on newer Android
     * versions.
     */
    public static final int REQUEST_SHARE_PERMISSION = 20001;
    public static final String ZEN_SOCIAL_SETTING = "zen_social_setting";
    public static final int SOCIAL_PLATFORM_SINA = 0; // 新浪微博
    public static final int SOCIAL_PLATFORM_WECHAT_SESSION = 1; // 微信好友
    public static final int SOCIAL_PLATFORM_WECHAT_TIMELINE = 2; // 微信朋友圈
    public static final int SOCIAL_PLATFORM_WECHAT_FAVORITE = 3; // 微信收藏
    public static final int SOCIAL_PLATFORM_QQ = 4; // QQ
}
