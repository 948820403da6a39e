/*
 * Static holder for the app's AppConfig and its Google Play payment config. getAppConfig builds
 * the config lazily on first use, or onCreate builds it eagerly. getPaymentChannelConfig reads the
 * store public key from that config and the device id from TortaNix. The lock-screen methods do
 * nothing, and isLockScreenConfigValid returns false.
 */
package com.norrolix;

import android.app.Activity;

import com.velsavan.ad.R;
import com.brilano.payment.ZenPaymentChannelConfigGooglePlay;
import com.brilano.paymentsmall.ZenPaymentChannelConfig;
import com.brilano.tortanix.TortaNix;

import java.util.HashMap;

public class GameApplication {
    public static final String TAG = "GameApplication";

    public static AppConfig appConfig;

    public static AppConfig createAppConfig() {
        System.out.println("run start time createAppConfig");
        // The platform is fixed to GOOGLE_PLAY here, and androidPublicKey keeps its empty default.
        AppConfig config = new AppConfig(AppConfig.Platform.GOOGLE_PLAY);

        config.appNameResId = R.string.app_name;
        config.supportPayment = true;

        HashMap eventMap = new HashMap();
        eventMap.put("purchase", "ADJUST_EVENT_TOKEN_PURCHASE");
        config.adjustEventToken = eventMap;
        return config;
    }


    public void onCreate() {
        appConfig = createAppConfig();
    }

    public static void InitLockScreen(Activity context) {
    }

    public static void beforeProcessTerminate(Activity context) {
    }

    public static boolean isLockScreenConfigValid() {
        return false;
    }

    public static void setLockScreenEnabled(boolean enable) {
    }

    public static void showLockScreenSetting() {
    }

    public static AppConfig getAppConfig() {
        if (null == appConfig) {
            appConfig = createAppConfig();
        }
        return appConfig;
    }

    public static ZenPaymentChannelConfig getPaymentChannelConfig() {
        ZenPaymentChannelConfigGooglePlay googlePlayConfig = new ZenPaymentChannelConfigGooglePlay();
        googlePlayConfig.google_public_key = GameApplication.getAppConfig().androidPublicKey;
        // TortaNix.getAndroidId is read on each call, and a new config object is built each time.
        String deviceId = TortaNix.getAndroidId();
        googlePlayConfig.device_id = deviceId;
        googlePlayConfig.selected = true;
        return googlePlayConfig;
    }

}
