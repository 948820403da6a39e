/*
 * Singleton front for the Umeng share SDK. init must run first: it stores the host activity, reads
 * social_config.json from that activity's assets, initialises the SDK from sdks.umeng.appKey and
 * registers keys for each listed platform. All later work uses the stored activity; without it,
 * shareToPlatform reports failure and isInstall and isSupport return false. Each method maps
 * SocialConstant codes to SHARE_MEDIA values on its own. Share results arrive through one shared
 * UMShareListener, which forwards success and failure to the single registered
 * SocialShareListener.
 */
package com.velsavan.social.cn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.velsavan.social.cn.common.LogTool;
import com.velsavan.social.cn.ui.ZenSocialDebugActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交分享管理类。
 */
public class SocialManager {
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static final SocialManager INSTANCE = new SocialManager();
    private static final String CONFIG_FILE = "social_config.json";
    /**
     * Stays false until init sets it; while false, initSdks turns Umeng logging on.
     */
    private boolean production = false;
    /**
     * Null until init receives a non-null activity. shareToPlatform, isInstall, isSupport,
     * showDebugView and readConfigFile check it before doing any work.
     */
    private Activity activity = null;
    /**
     * Only one listener is kept: setting another replaces the previous one, and with null, results
     * are only logged.
     */
    private SocialShareListener shareListener;// 外部分享监听回调

    /**
     * Shared by every ShareAction started here, so whichever shareListener is set when a result
     * arrives gets the callback, not necessarily the one set when that share began.
     */
    private UMShareListener shareCallback = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogTool.e(SocialConstant.TAG, "Start share to : " + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogTool.e(SocialConstant.TAG, "Share success to : " + platform);
            if (shareListener != null) {
                shareListener.shareSuccessCallback();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogTool.e(SocialConstant.TAG, "Share failed to : " + platform + " with error : "
                    + t.getLocalizedMessage());
            if (shareListener != null) {
                shareListener.shareFailedCallback();
            }
        }

        // A cancelled share calls neither listener method, so a caller waiting on the listener
        // gets no signal for it.
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * 获取单实例
     */
    public static SocialManager getInstance() {
        return INSTANCE;
    }

    private SocialManager() {

    }

    /**
     * 初始化社交功能，读取assets中的配置并初始化SDK和各平台。<br>
     * <b>参数说明</b>：<br>
     * - production：true为生产环境，false调试环境
     * 
     * @param mainActivity
     *            游戏主Activity
     * @param production
     *            是否生产环境[false时开启友盟日志]
     */
    public void init(Activity mainActivity, boolean production) {
        // A null activity returns before any field changes, leaving values from an earlier init in
        // place.
        if (mainActivity == null) {
            return;
        }
        this.activity = mainActivity;
        this.production = production;
        // Reading needs the activity assigned just above, because the config comes from its
        // assets.
        String content = readConfigText();
        // Empty content comes from a failed open, an empty file or an unchecked error while
        // reading; in each case neither the SDK nor any platform is set up.
        if (content == null || content.isEmpty()) {
            LogTool.e(SocialConstant.TAG, "Load social config error;");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            // SDK setup runs before platform keys are registered. Each step catches its own
            // errors, so a failure in one does not stop the other; this catch covers only parsing
            // the text itself.
            initSdks(jsonObject);
            initPlatforms(jsonObject);
        } catch (JSONException e) {
            LogTool.e(SocialConstant.TAG, "Parse social config json failed.");
        }
    }

    private void initSdks(JSONObject config) {
        try {
            // A config without sdks skips SDK setup entirely, and an sdks object without umeng
            // does nothing and logs nothing.
            if (null == config || !config.has("sdks")) {
                LogTool.e(SocialConstant.TAG, "Parse social config json failed initSdks.");
                return;
            }
            if (config.getJSONObject("sdks").has("umeng")) {
                if (!config.getJSONObject("sdks").getJSONObject("umeng").has("appKey")) {
                    LogTool.e(SocialConstant.TAG, "Parse social config json failed, umeng appKey is not set.");
                    return;
                }
                // Logging is enabled exactly when production is false.
                UMConfigure.setLogEnabled(!production);
                UMConfigure.init(activity, config.getJSONObject("sdks").getJSONObject("umeng").getString("appKey"), null, 1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e(SocialConstant.TAG, "Parse social json failed : " + e.getLocalizedMessage());
        }
    }

    private void initPlatforms(JSONObject config) {
        try {
            if (null == config || !config.has("platforms")) {
                LogTool.e(SocialConstant.TAG, "Parse social config json failed initPlatforms.");
                return;
            }
            // A platforms value that is not an array throws here and is caught below, so no
            // platform gets configured.
            JSONArray platforms = config.getJSONArray("platforms");

            // 遍历平台
            for (int i = 0; i < platforms.length(); i++) {
                // Every entry must carry name, type, appKey, appSecret and redirectURL. A missing
                // key throws and is caught below, which skips this entry and every one after it
                // while keeping those already registered.
                JSONObject platform = platforms.getJSONObject(i);
                String name = platform.getString("name");
                int type = platform.getInt("type");
                String appKey = platform.getString("appKey");
                String appSecret = platform.getString("appSecret");
                String redirectUrl = platform.getString("redirectURL");

                // Only codes 0, 1 and 4 register keys. Codes 2 and 3 and any unknown code register
                // nothing but are still logged as initialised.
                if (type == SocialConstant.SOCIAL_PLATFORM_SINA) {
                    PlatformConfig.setSinaWeibo(appKey, appSecret, redirectUrl);
                } else if (type == SocialConstant.SOCIAL_PLATFORM_WECHAT_SESSION) {
                    PlatformConfig.setWeixin(appKey, appSecret);
                } else if (type == SocialConstant.SOCIAL_PLATFORM_QQ) {
                    PlatformConfig.setQQZone(appKey, appSecret);
                }
                LogTool.e(SocialConstant.TAG, "Init social platform... " + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e(SocialConstant.TAG, "Parse rewardedVideo json failed : " + e.getLocalizedMessage());
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isProduction() {
        return production;
    }

    /**
     * May be called before or after init, because the listener is read when a result arrives, not
     * when a share starts.
     */
    public void setShareListener(SocialShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void shareToPlatform(int platform, String content, String imageUrl) {
        // Before init, the failure callback fires synchronously and nothing is shared.
        if (null == activity) {
            if (shareListener != null) {
                shareListener.shareFailedCallback();
            }
            LogTool.e(SocialConstant.TAG, "Share failed, init social manager first");
            return;
        }

        // Runtime permissions exist from Android 6.0 (API 23); on older versions they are granted
        // at install time, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};

            // requestPermissions returns at once and delivers its result to the activity with this
            // request code, so the share below does not wait for the user's answer.
            ActivityCompat.requestPermissions(activity, mPermissionList, SocialConstant.REQUEST_SHARE_PERMISSION);
        }

        // imageUrl is decoded as a local file path. decodeFile returns null when the file is
        // missing or cannot be decoded, and that null is passed to UMImage as is.
        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);

        UMImage image = new UMImage(activity, bitmap);

        // Every branch builds the same share, with the content as both subject and text; only the
        // target differs: 0 goes to Sina, 1 to WeChat session, 2 to WeChat timeline and 4 to QQ.
        if (platform == SocialConstant.SOCIAL_PLATFORM_SINA) {
            new ShareAction(activity).withSubject(content).withText(content).withMedia(image).setPlatform(
                    SHARE_MEDIA.SINA).setCallback(shareCallback).share();
        } else if (platform == SocialConstant.SOCIAL_PLATFORM_WECHAT_SESSION) {
            new ShareAction(activity).withSubject(content).withText(content).withMedia(image).setPlatform(
                    SHARE_MEDIA.WEIXIN).setCallback(shareCallback).share();
        } else if (platform == SocialConstant.SOCIAL_PLATFORM_WECHAT_TIMELINE) {
            new ShareAction(activity).withSubject(content).withText(content).withMedia(image).setPlatform(
                    SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareCallback).share();
        } else if (platform == SocialConstant.SOCIAL_PLATFORM_QQ) {
            new ShareAction(activity).withSubject(content).withText(content).withMedia(image).setPlatform(
                    SHARE_MEDIA.QQ).setCallback(shareCallback).share();
        } else {
            // Any other code, including 3 for WeChat favourites, reports failure at once without
            // calling the SDK.
            if (shareListener != null) {
                shareListener.shareFailedCallback();
            }
            LogTool.e(SocialConstant.TAG, "Share failed, not support platform.");
        }
    }

    /**
     * Turns any unchecked exception from reading into an empty string, which init treats like a
     * missing file.
     */
    private String readConfigText() {
        try {
            return readConfigFile();
        } catch (Exception e) {
            LogTool.e(SocialConstant.TAG, "load social config failed with error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Codes 1, 2 and 3 all check the same WeChat app. An unknown code is logged as not installed
     * and returns false, and so does any call made before init.
     */
    public boolean isInstall(int type) {
        if (null != activity) {
            boolean isInstall = false;
            if (type == SocialConstant.SOCIAL_PLATFORM_SINA) {
                isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA);
            } else if (type == SocialConstant.SOCIAL_PLATFORM_QQ) {
                isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
            } else if (type == SocialConstant.SOCIAL_PLATFORM_WECHAT_SESSION
                    || type == SocialConstant.SOCIAL_PLATFORM_WECHAT_TIMELINE
                    || type == SocialConstant.SOCIAL_PLATFORM_WECHAT_FAVORITE) {
                isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
            }
            if (isInstall) {
                LogTool.e(SocialConstant.TAG, type + " was installed.");
            } else {
                LogTool.e(SocialConstant.TAG, type + " was not installed.");
            }
            return isInstall;
        }
        return false;
    }

    /**
     * Uses the same code mapping as isInstall but asks the SDK whether sharing to that platform is
     * supported. Returns false before init or for an unknown code.
     */
    public boolean isSupport(int type) {
        if (null != activity) {
            boolean isSupport = false;
            if (type == SocialConstant.SOCIAL_PLATFORM_SINA) {
                isSupport = UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.SINA);
            } else if (type == SocialConstant.SOCIAL_PLATFORM_QQ) {
                isSupport = UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.QQ);
            } else if (type == SocialConstant.SOCIAL_PLATFORM_WECHAT_SESSION
                    || type == SocialConstant.SOCIAL_PLATFORM_WECHAT_TIMELINE
                    || type == SocialConstant.SOCIAL_PLATFORM_WECHAT_FAVORITE) {
                isSupport = UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.WEIXIN);
            }
            if (isSupport) {
                LogTool.e(SocialConstant.TAG, type + " was supported.");
            } else {
                LogTool.e(SocialConstant.TAG, type + " was not supported.");
            }
            return isSupport;
        }
        return false;
    }

    private String readConfigFile() {
        // A null return here lets a call made before init report a load error instead of throwing.
        if (activity == null) {
            return null;
        }
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = getActivity().getAssets();
            reader = new BufferedReader(new InputStreamReader(am.open(CONFIG_FILE), "UTF-8"));
            String nextLine;
            // readLine strips line breaks and the lines are joined without them, which JSON
            // parsing does not need.
            while ((nextLine = reader.readLine()) != null) {
                sb.append(nextLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogTool.e(SocialConstant.TAG, "Read social config file failed.");
        } finally {
            // Closing in finally releases the asset stream on both success and failure; an error
            // while closing is only logged.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogTool.e(SocialConstant.TAG, "Read social config file close stream failed.");
            }
        }
        return sb.toString();
    }

    /**
     * 显示调试界面
     */
    public void showDebugView() {
        if (activity == null) {
            LogTool.e(SocialConstant.TAG, "showDebugView failed, mainActivity is null, should call init first");
            return;
        }
        // Starting the activity is posted to the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), ZenSocialDebugActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }
}
