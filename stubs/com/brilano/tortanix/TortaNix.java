// Stand-in for the platform SDK's entry point (com.brilano.tortanix.TortaNix): the services the
// game activity sets up and the JS, ad and social wrappers call.
package com.brilano.tortanix;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brilano.paymentsmall.ZenPaymentChannelConfig;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.tracking.ITrackingProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialize must run first. Payment channels are only kept: no store is connected, so nothing
 * is ever paid.
 */
public class TortaNix {
    private static Cocos2dxActivity sActivity;
    private static ZenGameListener sListener;
    private static Config sConfig;
    private static String sFileProviderAuthority;
    private static final List<ZenPaymentChannelConfig> sPaymentChannels = new ArrayList<>();
    private static final List<ITrackingProvider> sTrackingProviders = new ArrayList<>();

    public static class Config {
        /**
         * "production" or "sandbox"; empty follows the build, where a debuggable app is not
         * production.
         */
        public final String environment;

        public Config(String environment) {
            this.environment = environment;
        }
    }

    /**
     * Starts a new session for this activity; channels and providers of an earlier one are
     * dropped.
     */
    public static void Initialize(Cocos2dxActivity activity, ZenGameListener listener, Config config) {
        sActivity = activity;
        sListener = listener;
        sConfig = config;
        sPaymentChannels.clear();
        sTrackingProviders.clear();
    }

    public static boolean isProduction() {
        if (sConfig.environment.isEmpty()) {
            return (sActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        }
        return "production".equals(sConfig.environment);
    }

    /**
     * Takes the selected channels of an enabled config.
     */
    public static void AddPaymentChannelsFromConfig(ZenPaymentChannelManagerConfig config) {
        if (!config.enable) {
            return;
        }
        for (ZenPaymentChannelConfig channel : config.channelConfigs) {
            if (channel.selected) {
                sPaymentChannels.add(channel);
            }
        }
    }

    public static void setFileProviderAuthority(String authority) {
        sFileProviderAuthority = authority;
    }

    public static void AddTrackingProviders(List<ITrackingProvider> providers) {
        sTrackingProviders.addAll(providers);
    }

    public static void onCreate(Bundle savedInstanceState) {
        for (ITrackingProvider provider : sTrackingProviders) {
            provider.onCreate();
        }
    }

    /**
     * A new intent carrying a URL is passed to the game as the JS event "app_open_url".
     */
    public static void onNewIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            SendJsEvent("app_open_url", JSONObject.quote(intent.getData().toString()));
        }
    }

    /**
     * The first attribution id a tracking provider has, or null before TortaNix.onCreate.
     */
    public static String getAdid() {
        for (ITrackingProvider provider : sTrackingProviders) {
            if (provider.getAdid() != null) {
                return provider.getAdid();
            }
        }
        return null;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Calls the game's JS handler onTortaNixEvent(name, data) on the GL thread; data is JSON
     * text and is inserted as it is.
     */
    public static void SendJsEvent(final String eventName, final String jsonData) {
        AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                String jsCode = "if (onTortaNixEvent) onTortaNixEvent(\"%s\", %s); else cc.log(\"JS callback failed because onTortaNixEvent does not exist\");";
                Cocos2dxJavascriptJavaBridge.evalString(String.format(jsCode, eventName, jsonData));
            }
        });
    }

    public static void AsyncRunOnGLThread(Runnable runnable) {
        sActivity.runOnGLThread(runnable);
    }

    public static void AsyncRunOnUiThread(Runnable runnable) {
        sListener.runOnJavaThread(runnable);
    }

    public static void AsyncRunOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
