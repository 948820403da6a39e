/*
 * Sends analytics events to the BI server as JSON. Device and app details are gathered once at
 * construction, and an advertising-ID lookup runs on a background thread. Each send builds a
 * payload on its own new thread from a deep copy of that base information plus user, config and
 * device IDs. It then adds the event name and parameters and posts the result to the /ads
 * endpoint. Separate sends run in parallel, so events may arrive at the server in any order.
 */
package com.velsavan.ad.bi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdvertisingIdClient;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.core.network.SimpleHTTP;

import java.io.IOException;
import java.util.Locale;

public class BiReporter implements EventSink {
    private static final String TAG = "ZAD:" + BiReporter.class.getSimpleName();
    /**
     * Resolved once when the class is first loaded, so AdManager must already know the BI server
     * URL by then.
     */
    private static final String biEndpoint = AdManager.getInstance().getBiServerUrl() + "/ads";
    final Activity activity;
    /**
     * Selects the "env" value sent with each event and turns on payload logging when false.
     */
    boolean production = false;
    private JsonObject baseInfo;

    // Volatile: written by the lookup thread after limitAdTracking, read first by the send threads.
    private volatile String advertisingId;
    /**
     * Only read when advertisingId is non-null, so it is sent only after the lookup has set both.
     */
    private boolean limitAdTracking;

    /**
     * The activity is kept for the lifetime of the reporter and is used by the base info, the
     * advertising lookup and the Android ID read.
     */
    public BiReporter(Activity activity, boolean production) {
        this.activity = activity;
        this.production = production;
        this.baseInfo = buildBaseInfo();

        /// Get advertisingId
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the lookup throws, advertisingId stays null and no event from this
                    // reporter carries advertising fields.
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                    advertisingId = adInfo.getId();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The only network step; it returns the server's response body as a string.
     */
    String postJson(String url, String json) throws IOException {
        return SimpleHTTP.postJsonToUrl(json, url);
    }

    private void addAdvertisingInfo(Context context, JsonObject baseInfo) {
        // Events sent before the background lookup has finished carry neither advertising field.
        if (advertisingId != null) {
            baseInfo.addProperty("advertisingId", advertisingId);
            baseInfo.addProperty("isLimitAdTracking", limitAdTracking);
        }
    }

    private void addAndroidId(JsonObject baseInfo) {
        // Read again for each event instead of being stored in the base info.
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id != null)
            baseInfo.addProperty("androidId", android_id);
    }

    /**
     * The values are fixed when the reporter is built; if the package lookup fails, versionCode
     * and versionName are missing from every event.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private JsonObject buildBaseInfo() {
        JsonObject baseInfo = new JsonObject();

        baseInfo.addProperty("packageName", activity.getPackageName());
        baseInfo.addProperty("platform", "android");
        baseInfo.addProperty("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
        baseInfo.addProperty("language", Locale.getDefault().getLanguage());
        baseInfo.addProperty("country", Locale.getDefault().getCountry());

        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            baseInfo.addProperty("versionCode", String.valueOf(packageInfo.versionCode));
            baseInfo.addProperty("versionName", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        baseInfo.addProperty("deviceModel", Build.DEVICE);
        baseInfo.addProperty("manufacturer", Build.MANUFACTURER);
        baseInfo.addProperty("brand", Build.BRAND);
        baseInfo.addProperty("model", Build.MODEL);

        return baseInfo;
    }

    @Override
    public void send(final String eventName, final JsonObject properties) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy keeps per-event fields off the shared base object, which several send
                // threads may read at once.
                JsonObject localInfo = baseInfo.deepCopy();

                /// Adjust ID
                localInfo.addProperty("adjustId", AdManager.getInstance().getAdjustId());
                localInfo.addProperty("userId", AdManager.getInstance().getUserId());
                localInfo.addProperty("adgroupId", AdConfigManager.getInstance().getAdgroupId());
                localInfo.addProperty("abtestVersion", AdConfigManager.getInstance().getAbtestVersion());
                localInfo.addProperty("isProduction", AdManager.isProduction());
                localInfo.addProperty("adSdkVersion", "0.3.24");

                addAdvertisingInfo(activity, localInfo);

                addAndroidId(localInfo);

                // Set from the constructor flag, separate from the AdManager.isProduction value
                // added above.
                if (production)
                    localInfo.addProperty("env", "production");
                else
                    localInfo.addProperty("env", "alpha");

                /// Event name
                localInfo.addProperty("eventName", eventName);

                /// parameters
                localInfo.add("parameters", properties);

                /// Send to server
                try {
                    if(!production) {
                        LogTool.e(TAG, "Send BI => "+biEndpoint+":" + localInfo.toString());
                    }
                    // On IOException the event is only printed and lost; there is no retry.
                    String result = postJson(biEndpoint, localInfo.toString());
                    LogTool.e(TAG, result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
