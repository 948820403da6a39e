/*
 * Answers device, app and system queries for native code and carries out a few actions for it,
 * such as opening links and copying text to the clipboard. Every method is static and most read
 * from the Activity stored by initialize, so initialize must run before any call that uses it.
 * Failures are mostly turned into fixed fallback values ("", 0, -1, "null", "android") rather than
 * thrown. Two methods go the other way: they are declared native and are implemented in native
 * code.
 */
package com.norrolix.jni;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import com.norrolix.BaseMain;
import com.norrolix.log.MyLog;
import com.norrolix.platform.PlatformController;
import com.prirovik.yummy.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WTCJNIBridge
{
	/**
	 * Shared by nearly every method below; it stays null until initialize is called.
	 */
	private static Activity mContext = null;
	private static String TAG = "SlotssagaBridge";

	public static void initialize(Activity activity) {
		mContext = activity;
	}
	/**
	 * Returns the Wi-Fi MAC address, or "" when none can be read.
	 */
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		if (mac != null)
			return mac;
		try {
			// If Wi-Fi is off, it is switched on for the polling loop and switched off again
			// afterwards, so the radio ends in the state it started in.
			boolean enabled = wifi.isWifiEnabled();
			if (!enabled)
				wifi.setWifiEnabled(true);
			int i = 0;
			// Polls ten times with a 1 ms sleep each time; the result of the last read is kept,
			// even if an earlier read was non-null.
			while (i < 10) {
				try {
					Thread.sleep(1);
					mac = wifi.getConnectionInfo().getMacAddress();

				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				++i;
			}
			if (!enabled)
				wifi.setWifiEnabled(false);

		} catch (Exception e) {
			return "";
		}
		if (mac == null)
			return "";
		return mac;
	}

	public static String getAndroidID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Builds the literal "35" followed by one digit per Build field, each digit being that field's
	 * length mod 10; for example, a BOARD of "msm8996" (length 7) contributes 7.
	 */
	public static String getDevIDShort() {
		return "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10); // 13 digits
	}

	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		if(tm != null){
			try {
				// If this throws SecurityException, the method falls through to "".
				return tm.getDeviceId();
			} catch (SecurityException e) {
				// Android 10 on, or no phone-state permission: no id.
			}
		}
		return "";
	}

	/**
	 * Hashes the short id, Android ID and MAC address together with MD5 and returns the 16 digest
	 * bytes as 32 uppercase hex characters.
	 */
	public static String getDeviceId() {
		String rawDeviceID = getDevIDShort() + getAndroidID() + getMacAddress();
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.update(rawDeviceID.getBytes(), 0, rawDeviceID.length());
		byte[] buff = digest.digest();

		String strDevID = new String();

		for (int i = 0; i < buff.length; ++i) {
			// Masking makes the byte unsigned: byte -1 becomes 255, giving "ff".
			int in = (int) buff[i] & 0xFF; // to unsigned
			// This pads values below 16 to two characters: 0x0A gives "0" + "a", which becomes
			// "0A" after toUpperCase.
			if (in <= 0xF)
				strDevID += "0";
			strDevID += Integer.toHexString(in);
		}
		return strDevID.toUpperCase();
	}

	/**
	 * Usable bytes on the data partition.
	 */
	static long getCacheAvailableSize() {
		File data = Environment.getDataDirectory();
		return data.getUsableSpace();
	}

	/**
	 * Returns 1 if the named asset can be opened and 0 if opening throws IOException.
	 */
	static int IsFileExist(String fileName) {
		boolean rtn = false;
		try {
			InputStream in = mContext.getAssets().open(fileName);
			int n = in.available();
			in.close();
			rtn = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rtn ? 1 : 0;
	}

    static void launchRate() {
        MyLog.v(TAG, "=====================Enter launchRate(), from JNI");
        BaseMain.getInstance().runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }
        });
    }

	static void openAppLink() {
        PlatformController.openAppLink();
	}

	/**
	 * If no installed app handles the VIEW intent, the URL is only logged.
	 */
	static void openURL(final String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			mContext.startActivity(i);
		} catch (ActivityNotFoundException e) {
			MyLog.e(TAG, "No app can open " + url);
		}
	}

    static String getPlatformName() {
        return PlatformController.getCurrentPlatform();
    }

	static long getSysUpTime() {
		return SystemClock.elapsedRealtime();
	}

    static String getAppHttplink () {
        return PlatformController.getAppHttplink();
    }

	static String getAppDisplayName()
	{
		PackageManager pm = null;
		ApplicationInfo ai = null;
		try {
			pm = mContext.getApplicationContext().getPackageManager();
			ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {

		}
		return (String) pm.getApplicationLabel(ai);
	}

	/**
	 * The 320 default is always replaced by the system densityDpi; the width and height are read
	 * only for the log line.
	 */
	static int getDPI()
	{
		int rtn = 320;

		Activity context = mContext;
		Display display = context.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		MyLog.e(TAG+"  getDefaultDisplay", "screenWidth="+screenWidth+"; screenHeight="+screenHeight);
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		@SuppressWarnings("unused")
		float density;
		density = dm.density;
		rtn = dm.densityDpi;

		return rtn;
	}

	static String getHockeyAppId()
	{
		return mContext.getString(R.string.hockey_id);
	}

	static String getPackageName()
	{
		return mContext.getPackageName();
	}

	static String getVersionName() {
		// On failure the method returns the four-letter string "null", not a null reference.
		String result = "null";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			result = pi.versionName;
		}
		catch (Exception ex) {
		}
		return result;
	}

	static String getFullVersionName() {
		return "no version";
	}

	static int getVersionCode() {
		// -1 signals that the package info could not be read.
		int result = -1;
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			result = pi.versionCode;
		}
		catch (Exception ex) {
		}
		return result;
	}

	static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	static String getModel() {
		return android.os.Build.MODEL;
	}

	static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * Returns 1 if the package is installed and 0 if lookup throws NameNotFoundException.
	 */
	static int isAppInstalled(String appId) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(appId, 0 );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		MyLog.i(TAG, "appId = "+ appId+"  "+(packageInfo == null ? 0 : 1 ));
		return packageInfo == null ? 0 : 1;
	}

    /**
     * These two are implemented in native code and are called from Java.
     */
    public static native void openAppByRewardKey(String key);
    public static native void setUrlParameters(String params);

	// return in base64 format; the raw string is returned if encoding fails
	// and an empty string if the accounts can't be read
	public static String getAccounts() {
		try {
			// Without the GET_ACCOUNTS permission the result is "" and the account list is never
			// read.
			if (PackageManager.PERMISSION_GRANTED != mContext.checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS")) {
				return "";
			}
			AccountManager ac = AccountManager.get(mContext);
			Account[] accounts = ac.getAccounts();

			String accountsInRawData = "";
			for (Account a : accounts) {
				// Each account becomes "name/type;", so one account named u of type t yields
				// "u/t;".
				accountsInRawData += (a.name + "/" + a.type + ";");
			}
			try {
				return Base64.encodeToString(accountsInRawData.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (Exception e) {
				return accountsInRawData;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Returns total RAM in whole megabytes, truncated by integer division.
	 */
	static long getTotalMemory() {
		int sdk=0;
		try{
			sdk = Build.VERSION.SDK_INT;
		}catch(NumberFormatException e){
			;
		}
		long rtn = 0;
		// API 16 and above reads MemoryInfo.totalMem, which is in bytes; older releases parse
		// /proc/meminfo instead.
		if (sdk > 15){
			ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			rtn = memInfo.totalMem;
		}else{
			// ===== For low than API 16 =====
			FileReader      fr=null;
			BufferedReader  br=null;
			try {
				fr = new FileReader("/proc/meminfo");
				br = new BufferedReader(fr);
				// The first line has the form "MemTotal: 2048000 kB", so ss[1] is the kB count;
				// times 1024 gives 2097152000 bytes, which becomes 2000 MB at the division below.
				String[] ss = br.readLine().split("\\s+");
				rtn = Integer.valueOf(ss[1]) * 1024;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fr.close();
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		rtn /= (1024 * 1024);
		return rtn;
	}

	/**
	 * Returns the value part of the first line of /proc/cpuinfo, or "android" if that file cannot
	 * be read.
	 */
	static String getCPUName()
	{
		String rtn = "android";
		FileReader      fr=null;
		BufferedReader  br=null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			// A limit of 2 splits only at the first colon and its whitespace, so colons later in
			// the value survive: "Processor\t: AArch64 rev 4" gives "AArch64 rev 4".
			String[] ss = br.readLine().split(":\\s+", 2);
			rtn = ss[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fr.close();
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	static void copyToClipboard(final String text) {
		// The clipboard update is posted to the UI thread, so the method returns before the copy
		// happens, and errors are only logged.
		mContext.runOnUiThread(new Runnable(){
			public void run(){
				try {
					MyLog.i(TAG, "copyToClipboard: " + text);
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", text);
					clipboard.setPrimaryClip(clip);
				} catch(Exception e)	{
					MyLog.i(TAG, "copyToClipboard error: "  + e);
					e.printStackTrace();
				}
			}
		});
	}
}
