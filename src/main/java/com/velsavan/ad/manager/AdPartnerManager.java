/*
 * Creates one runtime Partner per configured ad partner and answers whether a partner may be used.
 * init runs once: on the UI thread it sets the WebView data directory, builds each Partner through
 * AdInstanceCreator, stores it in partnerInstMap and starts only those allowed by config and not
 * banned. It then initializes the interstitial, rewarded-video and banner managers, posts a
 * debug-view refresh, sends a partner_initialized event and requests a config refresh. Later
 * queries read partnerInstMap together with the debug toggle store and, when the persisted flag is
 * on, the age policy.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.partner.AdInstanceCreator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class AdPartnerManager {
    private static final String TAG = "ZAD:AdPartnerManager ->";

    /**
     * Created on the first call to getPartnerDebugSwitch and backed by the ad preferences.
     */
    private PartnerToggleStore adPartnerDebugSwitch;
    private AgePolicyManager agePolicyManager;
    /**
     * Set before the UI-thread work is posted, so a second init call returns even if the first
     * call's Runnable has not run yet.
     */
    private boolean isInitialized = false;
    private AdManagerCustomizer customizer = null;
    /**
     * Loaded from preferences in init and written back by setNeedCheckGoogleAgePolicy; until one
     * of them runs it stays false, and isPartnerEnabledByConfig skips the age check.
     */
    private boolean isNeedCheckGoogleAgePolicy = false;

    // key: partner name, value: Partner
    private ConcurrentHashMap<String, Partner> partnerInstMap = new ConcurrentHashMap<>();

    /**
     * Filled once by getPartnerInfo from the customizer; callers receive this same map, not a
     * copy.
     */
    Map<String, String> partnerInfo = new HashMap<>();

    public void init(final Activity activity, AdManagerCustomizer customizer) {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        this.customizer = customizer;
        // Read before the Runnable is posted, so the isPartnerEnabledByConfig calls in the loop
        // below already see the stored value.
        this.isNeedCheckGoogleAgePolicy = AdConfigManager.getInstance().getAdPreferences().getBoolean("com.zenad.store.needcheckgoogleagepolicy", false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //android 9以上要调用该方法，避免多进程使用同一私有目录导致WebView初始化失败的问题。
                webviewSetPath(activity);
                for (AdPartner partner : AdConfigManager.getInstance().getAdPartnerList()) {
                    LogTool.e(TAG, "Init..." + partner.name);
                    LogTool.e(TAG, partner.toString());
                    // A partner name repeated in the config list keeps its first instance; later
                    // entries with that name are skipped.
                    if (isPartnerAlreadyInited(partner.name)) {
                        LogTool.e(TAG, "Partner - " + partner.name + " already initialized.");
                        continue;
                    }
                    Partner partnerInstance = AdInstanceCreator.createPartner(partner);
                    // A null result is logged and the partner is left out of partnerInstMap, so
                    // the map-based lookups later report false or null for it.
                    if (partnerInstance == null) {
                        LogTool.e(TAG, String.format("Partner - %s creation failed!", partner));
                        continue;
                    }
                    // Registered before the enabled and banned checks, so disabled or banned
                    // partners still exist in the map and can have their banned flag updated
                    // later; only their init() is skipped.
                    partnerInstMap.put(partner.name, partnerInstance);
                    if (!isPartnerEnabledByConfig(partner.name)) {
                        LogTool.e(TAG, "Skip partner initialize:" + partner.name + " due to disabled by AdConfigManager.");
                    } else if (partner.banned) {
                        LogTool.e(TAG, "Skip partner initialize:" + partner.name + " due to banned by server.");
                    } else {
                        partnerInstance.init();
                    }

                }
                // The placement managers start only after every partner has been registered, so
                // partner lookups they make during their own init see the instances built above.
                AdInterstitialManager.getInstance().init();
                AdRewardedVideoManager.getInstance().init();
                AdBannerManager.getInstance().init(AdConfigManager.getInstance());
                EventBus.getDefault().post(new RefreshDebugViewMessage());

                BiEvent partnerInitializedEvent = new BiEvent("partner_initialized");
                // Each key/value pair from getPartnerInfo becomes a property of the event; an
                // empty map sends the event with no extra properties.
                for (Map.Entry<String, String> entry : getPartnerInfo().entrySet()) {
                    partnerInitializedEvent.put(entry.getKey(), entry.getValue());
                }
                partnerInitializedEvent.send();

                // trigger a config update immediately after initialized
                AdConfigManager.getInstance().getAdConfigFromServerOnStartup();
            }
        });
    }

    private void webviewSetPath(Context context) {
        // setDataDirectorySuffix exists only from Android 9 (API 28), so older versions keep the
        // shared default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String processName = getProcessName(context);
            // An unknown process name (no process list) gets no suffix, which would need a name.
            if (processName != null && !TextUtils.equals(context.getPackageName(), processName)) {//判断不等于默认进程名称
                // Android requires this before the first WebView is created in the process, which
                // is why init calls webviewSetPath before anything else in its Runnable.
                WebView.setDataDirectorySuffix(processName);
            }

        }
    }


    /**
     * Returns null when there is no context, no ActivityManager, no process list, or no running
     * process with this pid.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return null;
        // The system may return null instead of a list.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return null;
        // Matches the entry whose pid equals the current process id.
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == android.os.Process.myPid()){
                return processInfo.processName;
            }
        }
        return null;
    }


    private boolean isPartnerAlreadyInited(String partnerName) {
        // The null check matters because ConcurrentHashMap throws NullPointerException for a null
        // key.
        return partnerName != null && partnerInstMap.containsKey(partnerName);
    }

    /**
     * True only when the partner is registered, passes isPartnerEnabledByConfig and is not
     * currently banned; the name must not be null, since getPartnerRuntime queries the
     * ConcurrentHashMap with it.
     */
    public boolean isPartnerEnabled(String partnerName) {
        Partner partner = getPartnerRuntime(partnerName);
        if (partner == null) {
            return false;
        }

        if (!isPartnerEnabledByConfig(partnerName)) {
            return false;
        }

        return !partner.getIsBanned();
    }

    /**
     * Unlike isPartnerEnabled, this ignores config and ban state and reports only the instance's
     * own readiness flag; null or unknown names give false.
     */
    public boolean isPartnerReadyToUse(String partnerName) {
        if (partnerName == null || !partnerInstMap.containsKey(partnerName)) {
            return false;
        }

        Partner partnerInstance = partnerInstMap.get(partnerName);
        if (partnerInstance != null &&  partnerInstance.getIsReadyToUse()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the registered instance even when it is disabled or banned, and null for an unknown
     * name.
     */
    public Partner getPartnerRuntime(String partnerName) {
        if (!partnerInstMap.containsKey(partnerName)) {
            return null;
        }
        return partnerInstMap.get(partnerName);
    }

    /**
     * Changes the banned flag only on registered partners whose flag differs; unknown names are
     * ignored and no partner is initialized here. Example: a registered partner marked banned that
     * arrives with banned false gets setBanned(false), after which isPartnerEnabled can return
     * true for it.
     */
    public void updatePartnerBannedStatus(List<AdPartner> partnerList) {
        for (AdPartner partner : partnerList) {
            if (!partnerInstMap.containsKey(partner.name)) {
                continue;
            }
            Partner partnerInstance = partnerInstMap.get(partner.name);
            if (partnerInstance == null) {
                continue;
            }
            if (partnerInstance.getIsBanned() == partner.banned) {
                continue;
            }

            partnerInstance.setBanned(partner.banned);

        }
    }


    /**
     * The debug toggle is always checked first; the age policy is consulted only when
     * isNeedCheckGoogleAgePolicy is set, so with the flag off any partner enabled in the toggle
     * store passes.
     */
    public boolean isPartnerEnabledByConfig(String partnerName) {
        if (!getPartnerDebugSwitch().isPartnerEnabled(partnerName)) {
            LogTool.e(TAG, "isPartnerEnabled, partner not enabled due to debug switch:" + partnerName);
            return false;
        }

        if (isNeedCheckGoogleAgePolicy) {
            if (!getAgePolicyManager().isPartnerComplyAge(partnerName)) {
                LogTool.e(TAG, "isPartnerEnabled, partner not enabled due to age policy not comply:" + partnerName);
                return false;
            }
        }

        return true;
    }

    public PartnerToggleStore getPartnerDebugSwitch() {
        if (adPartnerDebugSwitch == null) {
            adPartnerDebugSwitch = new PartnerToggleStore(AdConfigManager.getInstance().getAdPreferences());
        }
        return adPartnerDebugSwitch;
    }

    /**
     * Created lazily on first use, from AdManager's customizer, so it works before partners start.
     */
    public AgePolicyManager getAgePolicyManager() {
        if (agePolicyManager == null) {
            agePolicyManager = AdManager.getInstance().getCustomizer().createAgePolicy(AdConfigManager.getInstance().getAdPreferences());
        }
        return agePolicyManager;
    }

    /**
     * Updates the in-memory flag and persists it with commit(), which writes synchronously, so the
     * next init reads the same value.
     */
    public void setNeedCheckGoogleAgePolicy(boolean needCheck) {
        isNeedCheckGoogleAgePolicy = needCheck;
        AdConfigManager.getInstance().getAdPreferences().edit().putBoolean("com.zenad.store.needcheckgoogleagepolicy", needCheck).commit();
    }

    /**
     * The customizer is asked only while the map is empty; once it has entries they are returned
     * on every call. If the customizer is null or returns nothing, an empty map comes back and the
     * customizer is asked again next time.
     */
    public Map<String, String> getPartnerInfo() {
        if (!partnerInfo.isEmpty()) {
            return partnerInfo;
        }
        if (customizer != null) {
            partnerInfo.putAll(customizer.getPartnerInfo());
        }
        return partnerInfo;
    }

    private boolean isGDPRConsent() {
        return true;
    }
}
