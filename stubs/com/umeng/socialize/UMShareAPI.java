// Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK (not served): answers
// isInstall / isSupport from the device's PackageManager.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * True when the platform's app is installed.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the platform's app has a screen that takes a shared image.
     */
    public boolean isSupport(Activity activity, SHARE_MEDIA platform) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(platform.getAppPackage());
        return !activity.getPackageManager().queryIntentActivities(send, 0).isEmpty();
    }

    /**
     * The stand-in's shares finish without leaving the app, so no share waits for a result here;
     * the result is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMConfigure.log("onActivityResult request " + requestCode + ", result " + resultCode + ", data " + data);
    }
}
