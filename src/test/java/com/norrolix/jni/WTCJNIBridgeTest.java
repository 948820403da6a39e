/*
 * Robolectric tests for WTCJNIBridge's static methods, which take no Context argument. Each test
 * builds Main before calling the bridge. The methods return device identifiers, display and app
 * details, memory, installed-package checks, the app's accounts and the Wi-Fi MAC address. They
 * also open links and copy text to the clipboard. The last test checks the fallback values
 * returned when a permission or package lookup fails.
 */
package com.norrolix.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.prirovik.yummy.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class WTCJNIBridgeTest {
    @Test
    @Config(qualifiers = "hdpi")
    public void engineReadsTheDeviceAndApp() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");

        String shortId = WTCJNIBridge.getDevIDShort();
        // The short id is "35" followed by 13 digits, 15 characters in all.
        assertTrue(shortId, shortId.matches("35\\d{13}"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                (shortId + "a1b2c3d4" + WTCJNIBridge.getMacAddress()).getBytes(StandardCharsets.UTF_8));
        // The device id is the MD5 of the short id, the Android id and the MAC address joined
        // together, as uppercase hex zero-padded to 32 characters.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), WTCJNIBridge.getDeviceId());
        assertEquals("a1b2c3d4", WTCJNIBridge.getAndroidID());
        assertEquals("490154203237518", WTCJNIBridge.getIMEI());
        assertEquals(240, WTCJNIBridge.getDPI());
        assertEquals("Yummy", WTCJNIBridge.getAppDisplayName());
        assertEquals("1.2.0", WTCJNIBridge.getVersionName());
        assertEquals(4, WTCJNIBridge.getVersionCode());
        assertEquals("android", WTCJNIBridge.getPlatformName());
        assertEquals("https://play.google.com/store/apps/details?id=com.prirovik.yummy", WTCJNIBridge.getAppHttplink());
        // Existence is returned as 1 or 0 rather than a boolean.
        assertEquals(1, WTCJNIBridge.IsFileExist("ad_config.json"));
        assertEquals(0, WTCJNIBridge.IsFileExist("no_such_file.json"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L * 1024 * 1024 * 1024 + 512 * 1024;
        shadowOf(main.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The total is converted to whole megabytes: 3221749760 bytes / 1048576 = 3072.5,
        // truncated to 3072.
        assertEquals(3072, WTCJNIBridge.getTotalMemory());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(main.getPackageManager()).installPackage(other);
        assertEquals(1, WTCJNIBridge.isAppInstalled("com.example.other"));
        assertEquals(0, WTCJNIBridge.isAppInstalled("com.example.missing"));
    }

    @Test
    public void engineOpensLinksAndCopiesText() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WTCJNIBridge.openAppLink();
        // openAppLink posts to the main looper, so nothing is started until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.prirovik.yummy", market.getDataString());

        WTCJNIBridge.openURL("https://example.com/event?id=5");
        // openURL, unlike openAppLink, starts the activity without waiting for the looper.
        assertEquals("https://example.com/event?id=5", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main.getApplication()).checkActivities(true);
        WTCJNIBridge.openURL("https://example.com/event?id=6");
        // With no app resolving the link, nothing is started and no exception reaches the caller.
        assertNull(shadowOf(main).getNextStartedActivity());

        WTCJNIBridge.copyToClipboard("INVITE-42");
        // The clipboard write is also posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("INVITE-42", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void accountsNeedThePermissionAndLookupFailuresGiveMarkers() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(AccountManager.get(main)).addAccount(new Account("ann@example.com", "com.google"));
        shadowOf(AccountManager.get(main)).addAccount(new Account("ann", "com.example"));
        // Without GET_ACCOUNTS the result is an empty string, even though accounts exist.
        assertEquals("", WTCJNIBridge.getAccounts());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // With the permission, the result is Base64 of each account written as "name/type;" in
        // order.
        assertEquals("ann@example.com/com.google;ann/com.example;",
                new String(Base64.decode(WTCJNIBridge.getAccounts(), Base64.DEFAULT), StandardCharsets.UTF_8));

        // Wi-Fi without a MAC: it is switched on to ask again, then back off; the answer is "".
        WifiManager wifi = main.getSystemService(WifiManager.class);
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(noMac);
        wifi.setWifiEnabled(false);
        assertEquals("", WTCJNIBridge.getMacAddress());
        // The Wi-Fi state is restored to off after the retry.
        assertFalse(wifi.isWifiEnabled());

        shadowOf(main.getPackageManager()).removePackage("com.prirovik.yummy");
        // After the package is removed, the version name is the text "null" and the version code
        // is -1.
        assertEquals("null", WTCJNIBridge.getVersionName());
        assertEquals(-1, WTCJNIBridge.getVersionCode());
        shadowOf(main.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Without the phone-state permission, the IMEI comes back as an empty string.
        assertEquals("", WTCJNIBridge.getIMEI());
    }
}
