// Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK (not served). share() checks
// its input (SDK started, platform appKey set, platform app installed, something to share) and
// reports onStart and then onResult or onError on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Decides each share locally from the checks in check(), then posts onStart and onResult or
 * onError to the main looper; it never opens the platform's app, unlike Umeng, whose share hands
 * the content to that platform's app or SDK.
 */
public class ShareAction {
    private final Activity activity;
    private String subject;
    private String text;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final Throwable error = check();
        UMConfigure.log("share to " + platform + " [" + subject + "] "
                + (error == null ? "succeeded" : "failed: " + error.getMessage()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                if (error == null) {
                    callback.onResult(platform);
                } else {
                    callback.onError(platform, error);
                }
            }
        });
    }

    private Throwable check() {
        if (platform == null) {
            return new IllegalStateException("no platform set");
        }
        if (!UMConfigure.isInitialized()) {
            return new IllegalStateException("UMConfigure.init was not called");
        }
        if (!PlatformConfig.isConfigured(platform)) {
            return new IllegalStateException(platform + " has no appKey in PlatformConfig");
        }
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            return new IllegalStateException(platform + " app " + platform.getAppPackage() + " is not installed");
        }
        boolean hasText = text != null && !text.isEmpty();
        if (!hasText && (media == null || media.getBitmap() == null)) {
            return new IllegalArgumentException("nothing to share, no text and no image");
        }
        return null;
    }
}
