/*
 * Decides whether an ad partner should be blocked on this device. For "admob" it matches
 * Build.DEVICE against codename lists chosen by Android API level, and for "vungle" it blocks
 * below API 21. Outside production, a persisted enabled flag can switch the whole check off.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. AdConfigManager.init assigns prefs, the ad preferences.
 */
public class BadDeviceManager {
    /**
     * Eager singleton, built when the class loads, so every caller shares the one enabled flag.
     */
    private static final BadDeviceManager instance = new BadDeviceManager();
    public static BadDeviceManager getInstance() {
        return instance;
    }

    private Map<String, Boolean> enabledCache =  new HashMap<>();

    private boolean enabled = true;
    /**
     * Package-private so another class can assign it; it must be set before setEnabled, which
     * dereferences it.
     */
    SharedPreferences prefs;
    private final String enabledKey = "baddevice.manager.enabled";

    /**
     * The field changes first. The value is then written with commit(), which writes synchronously
     * on the calling thread. isEnabled reads only the field.
     */
    public void setEnabled(boolean b) {
        enabled = b;
        prefs.edit().putBoolean(enabledKey, enabled).commit();
        LogTool.e("ZAD:BadDeviceManager ->","setEnabled: " + b);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The API ranges overlap, so one device can be tested against several lists. API 24–25 checks
     * all three range-based lists, 26–27 the first two, 28 only the first and 23 only the last.
     * For example, "herolte" on API 25 matches the second list and returns true. The sets are
     * rebuilt on every call.
     */
    private boolean isBadDevice() {
        if (Build.VERSION.SDK_INT == 28 || Build.VERSION.SDK_INT == 27 || Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 24) {
            Set<String> set28 = new HashSet<>(Arrays.asList("j3y17lte", "j3popeltemtr", "on5xelte", "j5y17lte", "j7velte", "j7xelte", "j7y17lte", "on7xelte", "j7topeltevzw", "j7topeltespr", "jackpotlte", "jackpotltecan", "a10", "gtaxlwifi", "gta2xlwifi", "gta3xlwifi", "gt58wifi", "gt510wifi", "dreamlte", "dreamqltechn", "dreamqltecan", "dreamqltesq", "dream2lte", "dream2qltesq", "SCV36", "starqltesq", "starlte", "star2qltesq", "SC-02K", "SCV40", "crosshatch", "SH-01L", "MZW", "cedric", "j4lte", "j5xnlte", "HWMRD-M1", "gtelwifiue", "j6primelte", "j4primelte", "lavender", "j6lte", "SO-01H"));
            if (set28.contains(Build.DEVICE)) {
                return true;
            }
        }

        if (Build.VERSION.SDK_INT == 27 || Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 24) {
            Set<String> set27 = new HashSet<>(Arrays.asList("gts210vewifi", "gts28vewifi", "F5121", "HS8937QC", "E6653", "h1", "heroqlteatt", "E5823", "HWFIG-H", "HS8937QCs", "hero2lte", "herolte", "P00C_2", "kinzie", "F8331", "gts210veltecan", "hero2qltetmo", "F5122", "zeroflte"));
            if (set27.contains(Build.DEVICE)) {
                return true;
            }
        }

        if (Build.VERSION.SDK_INT == 19) {
            Set<String> set19 = new HashSet<>(Arrays.asList("gtelwifi", "goyavewifi", "grandneove3g", "grandprimelte", "xcover3lte", "heatqlte", "gtel3g", "j1pop3g", "hwG620S-L01", "OrangeFova", "T1881R", "htc_a11ul", "j13g", "draconis", "goyave3g", "a3ulte", "hwY635", "kccat6", "D2303", "serranovelte", "matissevewifi", "m3", "hwt1821l", "SGP611", "coreprimelte", "l5320"));
            if (set19.contains(Build.DEVICE)) {
                return true;
            }
        }

        if (Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 23) {
            Set<String> set23 = new HashSet<>(Arrays.asList("Blackview", "BV6000S", "magc6737m_65_n", "t10_e3c6_g", "p10_m3f4_g", "BV7000_Pro", "TERRA_PAD_1004_6.0", "S60", "U16_Max", "t8_e8c1_g", "k06td_a", "M1", "C_NOTE", "A9_Pro", "g15v97_kw_u8_4m", "t10_e3c5_g", "OUKITEL", "F04J", "k06ntd_a", "kxd6753_65_n560", "U7_Plus"));
            if (set23.contains(Build.DEVICE)) {
                return true;
            }
        }
        // Reached only when no list matched, so the codename is logged just for devices that are
        // not blocked.
        Log.i("ZAD:BadDeviceManager ->","Current device: " + Build.DEVICE);
        return false;
    }

    /**
     * Names are matched exactly and are case-sensitive, and any name other than "admob" or
     * "vungle" returns false. Example: in a non-production build with enabled set to false,
     * "admob" returns false on a listed device. In production the flag is ignored.
     */
    public boolean isPartnerBlocked(String name){
        // Outside production the check can be switched off
        if( (!AdManager.isProduction()) && enabled==false) return false;

        boolean ret = false;
        if ("admob".equals(name)) {
            //check bad device
            ret = isBadDevice();
        } else if ("vungle".equals(name)) {
            if (Build.VERSION.SDK_INT < 21) {
                ret = true;
            }
        }
        return ret;
    }
}
