/*
 * Builds store links from the platform string and the app's package name. initPlatformController
 * fills the shared static state that getAppHttplink and openAppLink read later, so it must run
 * before either.
 */
package com.norrolix.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norrolix.BaseMain;
import com.norrolix.log.MyLog;

public class PlatformController {
    public static final String PLATFORM_GOOGLE  = "android";
    public static final String PLATFORM_AMAZON  = "amazon";

//  Google Market
    private static final  String GOOGLE_APP_URL = "market://details?id=";
    private static final  String GOOGLE_APP_HTTP_URL = "https://play.google.com/store/apps/details?id=";

//  Amazon Store
    private static final  String AMAZON_APP_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

    private static final String TAG = "PlatformController";

    private static String mPlatform = "UNKNOWN";
    private static String mCurAppUrl = GOOGLE_APP_URL;
    private static String mCurAppHttpURL = GOOGLE_APP_HTTP_URL;
    private static String APP_PNAME;

    public static void initPlatformController(Context context, String platform) {
        mPlatform = platform;
        APP_PNAME = context.getPackageName();

        // Only "android" and "amazon" are matched; any other platform leaves the URLs as they
        // were, which at first are the Google ones. Amazon has a single web link, used for both
        // fields.
        if(getCurrentPlatform().equals(PLATFORM_GOOGLE)) {
            mCurAppUrl = GOOGLE_APP_URL;
            mCurAppHttpURL = GOOGLE_APP_HTTP_URL;
        } else if( getCurrentPlatform().equals((PLATFORM_AMAZON))) {
            mCurAppUrl = AMAZON_APP_URL;
            mCurAppHttpURL = AMAZON_APP_URL;
        }
    }

    public static String getCurrentPlatform() {
        return mPlatform;
    }

    public static String getAppHttplink() {
        // The package name is appended straight after the prefix, whose query parameter already
        // ends in '='.
        return mCurAppHttpURL + APP_PNAME;
    }

    public static void openAppLink() {
        // The work is handed to BaseMain's runOnGLThread, and mCurAppUrl is read when the Runnable
        // runs, not when openAppLink is called.
        BaseMain.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseMain.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCurAppUrl + APP_PNAME)));
                } catch (Exception e) {
                    MyLog.e("OpenURL", e.toString());
                }
            }
        });
    }
}
