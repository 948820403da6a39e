/*
 * Builds a JSON request describing the app and device, then fetches the ad configuration on a
 * background thread through ConfigCrypto. The fetch uses the URL given to the constructor. Callers
 * fill a ConfigRequest with its chained setters, call build(), and pass the result to loadConfig.
 * loadConfig validates the response in a fixed order and reports the outcome through a single
 * ConfigCallback call.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.crypto.ConfigCrypto;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigLoader {
    /**
     * Reads only the first line of /proc/meminfo, which on Linux is MemTotal in kB, and converts
     * it to whole MB. Example: "MemTotal: 3809036 kB" gives 3809036 / 1024.0 = 3719.76, truncated
     * to 3719. An IOException leaves the result at 0.
     */
    static public final int getDeviceMemory() {
        int mem = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line, so the kB figure wins over any earlier
            // number.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            double memdb = Double.parseDouble(value)/1024.0;
            mem = (int)memdb;
        } catch (IOException ex) {
            LogTool.e("ZAD: AdConfigLoader->", "Read device memory exception : " + ex.getLocalizedMessage());
        }
        return mem;
    }

    /**
     * Chained builder: only the context is required, and the channel, advertising ID and Adjust ID
     * are optional.
     */
    public static class ConfigRequest {
        Context context;
        String channel;
        private String advertisingId;
        String adjustId;
        public ConfigRequest(Context context) {
            this.context = context;
        }

        /**
         * Returns the app's versionName, or an empty string when the package lookup fails.
         */
        private String getGameVersion(Context context) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Copies the partner manager's name-to-version map into a flat JSON object, one property
         * per entry.
         */
        private JsonObject buildPartnerVersions() {
            JsonObject p = new JsonObject();
            Map<String, String> infoMap = AdManager.getInstance().getPartnerManager().getPartnerInfo();
            for(Map.Entry<String, String> entry : infoMap.entrySet())  {
                p.addProperty(entry.getKey(), entry.getValue());
            }
            return p;
        }

        public ConfigRequest setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ConfigRequest setAdvertisingId(String id) {
            this.advertisingId = id;
            return this;
        }

        public ConfigRequest setAdjustId(String id) {
            this.adjustId = id;
            return this;
        }

        /**
         * App identity goes under a nested "data" object, and the device and SDK details go at the
         * top level. channel and adjustId are left out when null, while advertisingId is always
         * added, as JSON null if unset. countryCode comes from the default locale and is empty
         * when that locale has no country.
         */
        public JsonObject build() {
            JsonObject request = new JsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("appId", context.getPackageName());
            data.addProperty("countryCode", Locale.getDefault().getCountry());
            data.addProperty("configVersion", 1L);
            if (channel!=null) data.addProperty("channel", channel);
            request.add("data", data);
            request.addProperty("gameVersion", getGameVersion(context));
            request.addProperty("adSdkVersion", "0.3.24");
            request.addProperty("platform", "android");
            request.addProperty("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
            request.addProperty("deviceModel", Build.DEVICE);
            // Reads /proc/meminfo again on every build; a failed read sends 0.
            request.addProperty("deviceMemory", getDeviceMemory());
            request.addProperty("advertisingId", advertisingId);
            request.addProperty("clientId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            if (adjustId!=null) request.addProperty("adjustId", adjustId);
            request.add("partnerVersions", buildPartnerVersions());
            return request;
        }
    }

    public ConfigLoader(String url) {
        this.url = url;
    }

    public interface ConfigCallback {
        /**
         * success is true only when every check in loadConfig passes. On failure, config can be
         * null (no response or an exception) or the rejected server object.
         */
        void onResult(JsonObject config, boolean success, String message);
    }
    
    String url;

    /**
     * Runs the fetch on a new thread, so the callback is invoked on that worker thread, not the
     * main thread. An exception in the worker (a failed fetch, a null tag, a non-numeric version)
     * is logged and reported like a missing response.
     */
    public void loadConfig(final JsonObject request, final ConfigCallback callback) {
        // Checks run in order: null response, then an "error" field, then the tag, the version,
        // and finally partners and ad-type sections. The first failing check decides the message.
        // Example: an object with the expected tag, version 1, "partners" and "banner" reaches the
        // success branch.
        new Thread(new Runnable(){
            public void run(){
                try {
                    JsonObject config = ConfigCrypto.getInstance().fetchConfig(url, request);

                    if (config==null) {
                        LogTool.e("ZAD: AdConfigLoader->","Failed to get response from server.");
                        callback.onResult(config, false, "invalid response");
                        return;
                    }

                    LogTool.e("ZAD: AdConfigLoader->", "Get response from server through encryption: " + config.toString());

                    if (config.has("error")) {
                        String msg = config.get("error").getAsString();
                        LogTool.e("ZAD: AdConfigLoader->","Get response from server failed: " + msg);
                        callback.onResult(config, false, msg);
                        return;
                    } else if ((config.has("tag")==false) || config.get("tag").getAsString()==null || config.get("tag").getAsString().equals("examplegames-ads-3.0")==false) {
                        LogTool.e("ZAD: AdConfigLoader->","invalid config get from server! tag mismatch!");
                        LogTool.e("ZAD: AdConfigLoader->","tag from json: " + ((config.get("tag") == null)?"null":config.get("tag").getAsString()) + " expecting: " + "examplegames-ads-3.0");
                        callback.onResult(config, false, "tag mismatch");
                    } else if ((config.has("version")==false) || config.get("version").getAsInt()!=1) {
                        LogTool.e("ZAD: AdConfigLoader->","invalid config get from server, version mismatch");
                        callback.onResult(config, false, "version mismatch");
                    } else if ((config.has("partners")==false) || (config.has("interstitial")==false && config.has("rewardedVideo")==false && config.has("banner")==false)) {
                        LogTool.e("ZAD: AdConfigLoader->","invalid config get from server! no partners or no [adtype] settings!");
                        callback.onResult(config, false, "no partners or no [adtype] settings");
                    } else {
                        callback.onResult(config, true, "");
                    }
                } catch (Exception e) {
                    LogTool.e("ZAD: AdConfigLoader->",e.getLocalizedMessage());
                    // Any thrown exception ends up here, so the callback always runs exactly once
                    // per loadConfig call.
                    callback.onResult(null, false, "invalid response");
                }
            }
        }).start();
    }
}
