/*
 * Loads the ad configuration at init, either from a SharedPreferences cache that is checked
 * against the app and SDK versions or from the ad_config.json asset, which is decrypted when it
 * carries content, key and crc. Gson then parses it into partner lists, slot-keyed placement maps,
 * banner settings and abtest fields that other managers read through getters. A server request
 * runs at most once per launch: a worker thread fetches the advertising id, then posts back to the
 * caller's thread to send the request through ConfigLoader. A valid response updates partner
 * banned status at once and is written to the cache, so its placements and settings take effect
 * only at a later launch's init. init must run before anything that reads preferences, because the
 * customizer it stores supplies them.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.common.AdvertisingIdClient;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.crypto.ConfigCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigManager {
    /**
     * Eager singleton created at class load; the getters return empty defaults until init has
     * parsed a config.
     */
    private static final AdConfigManager sInstance = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return sInstance;
    }

    private AdConfigManager() {}

    /**
     * Stays null until init runs, and getAdPreferences depends on it, so no preference access may
     * happen before init.
     */
    private AdManagerCustomizer adManagerCustomizer;
    private List<String> testDeviceIds = new ArrayList<>();
    private List<AdPartner> adPartners = new ArrayList<>();
    /**
     * Placement maps are keyed by each placement's slot, and a later placement with the same slot
     * replaces an earlier one: for slots x, y, x the map holds two entries, with the last x
     * winning.
     */
    private Map<String, AdPlacement> interstitialPlacements = new HashMap<>();
    private Map<String, AdPlacement> rewardedVideoPlacements = new HashMap<>();
    private Map<String, AdPlacement> banner2Placements = new HashMap<>();
    private List<Adunit> adBanners = new ArrayList<>();

    /**
     * Set from the banner2 or banner section; both stay false when the config has neither.
     */
    private boolean bannerFullWidth = false;
    private boolean bannerStandardHeight = false;

    // Set once the server config request has been made during this launch.
    private boolean adConfigRequested = false;
    /**
     * -1 remains when the config has no abtest_version (or adgroup_id) or the value is not an
     * integer, because parseAbtestFields only assigns on success.
     */
    private int abtestVersion = -1;
    private int adgroupId = -1;

    /**
     * Getters hand out the live collections rather than copies, so callers see whatever parsing
     * has put in them.
     */
    public List<String> getTestDeviceList() {
        return testDeviceIds;
    }

    /**
     * adPartners and adBanners are replaced wholesale by parsing, so a list reference taken before
     * init stays the old empty list, while the placement maps are filled in place.
     */
    public List<AdPartner> getAdPartnerList() {
        return adPartners;
    }

    public Map<String, AdPlacement> getInterstitialAdPlacementMap() {
        return interstitialPlacements;
    }

    public Map<String, AdPlacement> getRewardedVideoAdPlacementMap() {
        return rewardedVideoPlacements;
    }

    public Map<String, AdPlacement> getBanner2Map() {
        return banner2Placements;
    }

    public List<Adunit> getAdBannerList() {
        return adBanners;
    }

    /**
     * Linear scan that returns the first partner whose name equals the argument; entries with null
     * names are skipped, and no match gives null.
     */
    public AdPartner getPartner(String name) {
        for (AdPartner partner : adPartners) {
            if (partner.name != null && partner.name.equals(name)) {
                return partner;
            }
        }
        return null;
    }

    public boolean isBannerFullWidth() {
        return bannerFullWidth;
    }

    public boolean isBannerStandardHeight() {
        return bannerStandardHeight;
    }

    public int getAbtestVersion() {
        return abtestVersion;
    }

    public int getAdgroupId() {
        return adgroupId;
    }

    /**
     * Falls back to an empty string when the package lookup fails; the result is the app-version
     * stamp that ties cached config to the installed build.
     */
    private String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Cached config and BadDeviceManager state share the "zad_local_setting" store, obtained from
     * the customizer for the current activity.
     */
    public SharedPreferences getAdPreferences() {
        return adManagerCustomizer
                .getPreferences("zad_local_setting",
                                AdManager.getInstance().getActivity());
    }

    /**
     * Returns the cached text only if it was saved by SDK version "0.3.24" and by the same app
     * version. After an app update the stored app version no longer matches, so the result is an
     * empty string and init falls back to the bundled asset.
     */
    private String getCachedConfig(Context context) {
        SharedPreferences prefs = getAdPreferences();
        String cachedAppVersion = prefs.getString("com.zenad.store.appversion", "");
        String sdkVersionName = prefs.getString("com.zenad.store.sdkversion", "");
        String adConfigData = prefs.getString("com.zenad.store.config", "");

        if (!"0.3.24".equals(sdkVersionName) ||
                !getAppVersionName(context).equals(cachedAppVersion)) {
            adConfigData = "";
        }
        return adConfigData;
    }

    /**
     * Writes app version, SDK version and raw config together so getCachedConfig can validate them
     * as a set; commit writes synchronously on the calling thread.
     */
    private void saveConfigToCache(Context context, String responseStr)
    {
        SharedPreferences.Editor editor = getAdPreferences().edit();
        if (editor == null) {return;}

        editor.putString("com.zenad.store.appversion", getAppVersionName(context));
        editor.putString("com.zenad.store.sdkversion", "0.3.24");
        editor.putString("com.zenad.store.config", responseStr);
        editor.commit();
    }

    /**
     * Order matters: the customizer is stored before any preference access, and ConfigCrypto is
     * initialized before loadLocalAdConfig may need to decrypt. Partners must parse before
     * placements, banners and abtest fields are read.
     */
    public void init(AdManagerCustomizer adManagerCustomizer) {
        this.adManagerCustomizer = adManagerCustomizer;
        BadDeviceManager.getInstance().prefs = getAdPreferences();

        try {
            ConfigCrypto.getInstance().init(AdManager.getInstance().getActivity());
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Initialize encrypt manager failed with error: " + e.getMessage());
        }

        String jsonConfig = getCachedConfig(AdManager.getInstance().getActivity());
        // An empty cached string means there is no cache or it is stale. An empty asset result
        // means no config at all, and init then stops before loading test devices.
        if (jsonConfig.isEmpty()) {
            jsonConfig = loadLocalAdConfig();
        }
        if (jsonConfig.isEmpty()) {
            return;
        }
        loadTestDevices();

        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(jsonConfig);
            JsonObject obj = element.getAsJsonObject();
            parsePartners(obj);
            // A config without partners leaves the default empty list, so init returns here and no
            // placements or banners are parsed.
            if (adPartners == null || adPartners.isEmpty()) {
                LogTool.e("ZAD:AdConfigManager ->", "initAdPartners failed, no adpartner parsed from config.");
                return;
            }
            parseInterstitialPlacements(obj);
            parseRewardedVideoPlacements(obj);
            parseBanners(obj);
            parseAbtestFields(obj);
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Parse ad config json failed." + e.getLocalizedMessage());
        }
    }

    private void parseAbtestFields(JsonObject obj) {
        if (obj.has("abtest_version")) {
            try {
                abtestVersion = obj.get("abtest_version").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }

        if (obj.has("adgroup_id")) {
            try {
                adgroupId = obj.get("adgroup_id").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }
    }

    /**
     * Reads a boolean application meta-data flag: when absent, requests are enabled; when present,
     * they are enabled only if it is false. Any exception, including an absent meta-data bundle,
     * disables server requests.
     */
    private boolean isAdConfigEnabled() {
        boolean adConfigEnabled;

        try {
            Activity activity = AdManager.getInstance().getActivity();
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(
                            activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle.get("com.zenad.get.adconfig.disabled") == null) {
                return true;
            }
            adConfigEnabled = !bundle.getBoolean("com.zenad.get.adconfig.disabled");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return adConfigEnabled;
    }

    /**
     * Returns an empty string if reading, parsing or decrypting fails, which init treats as no
     * config. A missing asset reads as an empty string, which fails parsing the same way.
     */
    private String loadLocalAdConfig() {
        String jsonConfig = "";
        try {
            String fileConfig = readAssetFile("ad_config.json");
            // if ad config is encrypted, decrypt now.
            JsonParser parser = new JsonParser();
            JsonObject encrypted = parser.parse(fileConfig).getAsJsonObject();
            // All three fields must be present for the file to be treated as an encrypted
            // envelope; otherwise the file text itself is used as plain JSON.
            if (encrypted.has("content") && encrypted.has("key") && encrypted.has("crc")) {
                jsonConfig = ConfigCrypto.getInstance().decrypt(encrypted);
            } else {
                LogTool.e("ZAD:AdConfigManager ->", "ad_config.json is not encrypted, should use encrypted version before online.");
                jsonConfig = fileConfig;
            }
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "loadAdConfig failed with error: " + e.getMessage());
        }

        return jsonConfig;
    }

    /**
     * Appends each string in the devices array of the test-device asset; on a missing asset or
     * malformed JSON the list keeps whatever it already held.
     */
    private void loadTestDevices() {
        String jsonTestDevices = readAssetFile("ad_test_device.json");
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(jsonTestDevices);
            JsonObject obj = element.getAsJsonObject();
            JsonArray devices = obj.getAsJsonArray("devices");

            for (int i = 0; i < devices.size(); i++) {
                testDeviceIds.add(devices.get(i).getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse test device json failed.");
        }
    }

    private void parsePartners(JsonObject obj) {
        try {
            if (!obj.has("partners")) {return;}
            adPartners = parsePartnerList(obj.getAsJsonArray("partners"));
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse partners config failed.");
        }
    }

    private List<AdPartner> parsePartnerList(JsonArray partnerJsonArray) {
        // The anonymous TypeToken subclass preserves the ArrayList<AdPartner> generic type that
        // Gson needs to build typed elements.
        Type adPartnerType = new TypeToken<ArrayList<AdPartner>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(partnerJsonArray, adPartnerType);
    }

    private void parseInterstitialPlacements(JsonObject obj) {
        try {
            // Both the section and its placements array must exist; otherwise the map is left
            // unchanged and nothing is logged.
            if (!obj.has("interstitial")) {
                return;
            }
            if (!obj.getAsJsonObject("interstitial").has("placements")) {
                return;
            }
            Gson gson = new Gson();
            JsonArray array = obj.getAsJsonObject("interstitial").getAsJsonArray("placements");
            for (int i = 0; i < array.size(); i++) {
                // Each array element is mapped onto AdPlacement by field name and stored under its
                // slot.
                AdPlacement placement = gson.fromJson(array.get(i), AdPlacement.class);
                interstitialPlacements.put(placement.slot, placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse interstitial json failed.");
        }
    }

    private void parseRewardedVideoPlacements(JsonObject obj) {
        try {
            if (!obj.has("rewardedVideo")) {
                return;
            }
            if (!obj.getAsJsonObject("rewardedVideo").has("placements")) {
                return;
            }
            Gson gson = new Gson();
            JsonArray array = obj.getAsJsonObject("rewardedVideo").getAsJsonArray("placements");
            for (int i = 0; i < array.size(); i++) {
                AdPlacement placement = gson.fromJson(array.get(i), AdPlacement.class);
                rewardedVideoPlacements.put(placement.slot, placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse rewardedVideo json failed.");
        }
    }

    /**
     * Fills banner2Placements and the two size flags. isFullWidth keeps its prior value when
     * absent, while isStandardHeight is reset to false when absent.
     */
    private void parseBanner2(JsonObject obj) {
        try {
            if (!obj.has("banner2")) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, config does not contain banenr2 field.");
                return;
            }
            if (!obj.getAsJsonObject("banner2").has("placements")) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, banner2 field invalid, does not contain placements field.");
                return;
            }
            Gson gson = new Gson();
            JsonArray array = obj.getAsJsonObject("banner2").getAsJsonArray("placements");
            for (int i = 0; i < array.size(); i++) {
                AdPlacement placement = gson.fromJson(array.get(i), AdPlacement.class);
                banner2Placements.put(placement.slot, placement);
                LogTool.e("ZAD:AdConfigManager ->", "Placement: " + placement);
            }
            if(obj.getAsJsonObject("banner2").has("isFullWidth"))
            {
                bannerFullWidth = obj.getAsJsonObject("banner2").get("isFullWidth").getAsBoolean();
            }
            if(obj.getAsJsonObject("banner2").has("isStandardHeight"))
            {
                bannerStandardHeight = obj.getAsJsonObject("banner2").get("isStandardHeight").getAsBoolean();
            } else {
                bannerStandardHeight = false;
            }
            LogTool.e("ZAD:AdConfigManager ->", "BannerV2 : isBannerFullWidth: " + bannerFullWidth + " isBannerStandardHeight:" + bannerStandardHeight);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse banner2 field from config json failed.");
        }
    }

    /**
     * Older banner format: a flat adunits list instead of slot-keyed placements, and standard
     * height is always off in this format.
     */
    private void parseBanner1(JsonObject obj) {
        try {
            if (!obj.has("banner")) {return;}

            Gson gson = new Gson();
            adBanners = gson.fromJson(obj.getAsJsonObject("banner").
                            getAsJsonArray("adunits"),
                    new TypeToken<List<Adunit>>(){}.getType());
            if(obj.getAsJsonObject("banner").has("isFullWidth"))
            {
                bannerFullWidth = obj.getAsJsonObject("banner").get("isFullWidth").getAsBoolean();
            }
            bannerStandardHeight = false;
            LogTool.e("ZAD:AdConfigManager ->", "BannerV1 : " + adBanners);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse banner json failed.");
        }
    }

    /**
     * banner2 takes precedence: a config containing both banner2 and banner parses only banner2,
     * and one with neither keeps the banner defaults.
     */
    private void parseBanners(JsonObject obj) {
        if (obj.has("banner2")) {
            parseBanner2(obj);
        } else if (obj.has("banner")) {
            parseBanner1(obj);
        }
    }

    /**
     * Joins lines without separators, so a file with the three lines {, "a":1 and } becomes
     * {"a":1}, which parses as the same JSON. On an IOException it returns whatever was read so
     * far, possibly an empty string.
     */
    private String readAssetFile(String assetFileName) {
        StringBuilder buf = new StringBuilder();
        BufferedReader input = null;
        try {
            AssetManager assetManager = AdManager.getInstance().getActivity().getAssets();
            input = new BufferedReader(new InputStreamReader(assetManager.open(assetFileName), "UTF-8"));
            String str;
            while ((str = input.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Read config file failed.");
        } finally {
            // Closes the reader in finally so the asset stream is released even after a read
            // error.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogTool.e("ZAD:AdConfigManager ->", "Read config file close stream failed.");
                }
            }
        }
        return buf.toString();
    }

    /**
     * Requests immediately without waiting for an adjustId; the meta-data switch and the
     * once-per-launch guard still apply.
     */
    public void getAdConfigFromServerOnStartup() {
        if (!isAdConfigEnabled()) {return;}

        requestAdConfigFromServer(AdManager.getInstance().getActivity());
    }

    /**
     * With a non-empty adjustId the request goes out now. Otherwise it is attempted once after 20
     * seconds (20000 ms), whether or not an adjustId has arrived by then, unless another path has
     * already requested.
     */
    public void checkAndGetAdConfigFromServer() {
        if (!isAdConfigEnabled()) {return;}
        if (adConfigRequested) {return;}

        String adjustId = AdManager.getInstance().getAdjustId();
        if (adjustId != null && adjustId.length() > 0) {
            LogTool.e("ZAD:AdConfigManager ->", "Valid adjustId: " + adjustId +
                    " make ad config request now!");
            requestAdConfigFromServer(AdManager.getInstance().getActivity());
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adConfigRequested) {
                    LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                    return;
                }
                LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                requestAdConfigFromServer(AdManager.getInstance().getActivity());
            }
        }, 1000 * 20);
    }

    /**
     * The flag is set before the worker starts and is never cleared, so later triggers return
     * immediately and an invalid response gets no second attempt in this launch.
     */
    private void requestAdConfigFromServer(Context context) {
        if (adConfigRequested) {
            LogTool.e("ZAD:AdConfigManager ->", "already called get ad config from server previously during this launch.");
            return;
        }
        adConfigRequested = true;

        // Created on the calling thread so that the request-building work posted below runs back
        // on that thread, not on the worker.
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String gpsAdId = ""; // By default, return empty string.
                try {
                    // Runs on the worker thread; any exception leaves the id empty, and the
                    // request still goes out.
                    gpsAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    LogTool.e("ZAD:AdConfigManager ->", "Get advertisingId exception : " + e.getLocalizedMessage());
                }
                final String advertisingId = gpsAdId;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request carries the channel, adjustId and advertising id as they
                        // stand when the posted task runs.
                        JsonObject config = new ConfigLoader.ConfigRequest(context)
                                .setChannel(AdManager.getInstance().getChannel())
                                .setAdjustId(AdManager.getInstance().getAdjustId())
                                .setAdvertisingId(advertisingId)
                                .build();

                        ConfigLoader loader = new ConfigLoader(getAdConfigApiUrl());
                        loader.loadConfig(config, new ConfigLoader.ConfigCallback() {
                            @Override
                            public void onResult(JsonObject content, boolean isValid, String errorMessage) {
                                try {
                                    BiEvent biEvent = new BiEvent("ad_config_loaded");
                                    biEvent.put("isValid", isValid);
                                    // An invalid response is reported with its error message and
                                    // leaves the cache and partner state unchanged.
                                    if (!isValid) {
                                        biEvent.put("reason", errorMessage);
                                        biEvent.send();
                                        return;
                                    }
                                    List<AdPartner> partners = parsePartnerList(content.getAsJsonArray("partners"));
                                    // Banned flags from the server apply during this launch, while
                                    // the full config is only cached and gets parsed by init on a
                                    // later launch.
                                    AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(partners);
                                    // Cache the valid config for later launches.
                                    saveConfigToCache(context, content.toString());
                                    biEvent.put("partners", buildPartnerJson(partners));
                                    biEvent.send();
                                } catch (Exception e) {
                                    LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Builds an object keyed by partner name. Each entry holds the name, the version from the
     * partner manager's info map (JSON null when unknown) and banned only when true; a repeated
     * name overwrites the earlier entry. On an exception it returns the entries added so far.
     */
    private JsonObject buildPartnerJson(List<AdPartner> partners) {
        JsonObject object = new JsonObject();
        try {
            Map<String, String> versions = AdManager.getInstance().getPartnerManager().getPartnerInfo();
            for (int i = 0; i < partners.size(); i++) {
                AdPartner partner = partners.get(i);
                String partnerName = partner.name;
                JsonObject status = new JsonObject();
                status.addProperty("name", partnerName);
                if (partner.banned) {
                    status.addProperty("banned", partner.banned);
                }
                status.addProperty("version", versions.get(partnerName));
                object.add(partnerName, status);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
        }
        return object;
    }

    @NonNull
    public String getAdConfigApiUrl() {
        return AdManager.getInstance().getAdConfigServerUrl() + "/api3/ad_config";
    }
}
