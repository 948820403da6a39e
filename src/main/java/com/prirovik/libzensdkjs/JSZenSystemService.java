/*
 * Static helpers that launch system intents and report device state, all using one Activity stored
 * by init. Every method except getSystemUpTime and getCountryCode reads that Activity, so init has
 * to run first; before it, getBatteryLevel falls back to 50 and the other methods that use it
 * throw or fail. sendMail, rateApp and openUrl post their work through TortaNix.AsyncRunOnUiThread
 * and return before any intent starts, so their failures are only logged. The orientation,
 * battery, uptime and country queries run on the calling thread and return at once.
 */
package com.prirovik.libzensdkjs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Log;

import com.brilano.tortanix.TortaNix;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSZenSystemService {

    static final String TAG = "JSZenSystemService";

    private static Activity  mActivity;

    /**
     * Returns null instead of throwing on malformed JSON, so callers must check for null.
     */
    private static final JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static final String getMarketUrl() {
        return "market://details?id=" + mActivity.getPackageName();
    }

    public static final void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Expects JSON with the keys address, title and body. Invalid JSON returns quietly. A missing
     * key makes getString throw JSONException, which is caught and printed, so no mail screen
     * opens. The app's versionCode is added to the subject, so title "Help" with versionCode 4
     * becomes "Help(Android 4)".
     */
    public static final void sendMail(final String json) {
        TortaNix.AsyncRunOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject mailInfo = JSZenSystemService.parseJson(json);
                    if (mailInfo == null) {
                        return;
                    }
                    String address = mailInfo.getString("address");
                    String title = mailInfo.getString("title");
                    String body = mailInfo.getString("body");
                    Uri mailUri = Uri.parse("mailto:" + address);
                    Intent mailIntent = new Intent("android.intent.action.VIEW", mailUri);
                    mailIntent.putExtra("android.intent.extra.SUBJECT", title + "(Android " + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode + ")");
                    mailIntent.putExtra("android.intent.extra.TEXT", body);
                    mActivity.startActivity(mailIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Milliseconds since boot, counting deep sleep, returned as a decimal string.
     */
    public static final String getSystemUpTime() {
        return Long.toString(SystemClock.elapsedRealtime());
    }

    /**
     * Returns 1 only for landscape; portrait and undefined both give 0. These codes differ from
     * setDeviceOrientation, where 1 requests portrait.
     */
    public static final int getDeviceOrientation(){
        Configuration configuration = mActivity.getResources().getConfiguration();
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * 0 lets the sensor choose any rotation, 1 locks portrait and 2 locks landscape; any other
     * value is only logged and leaves the current request unchanged.
     */
    public static final void setDeviceOrientation(int orientation){
        if(orientation == 0){
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        else if(orientation == 1){
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if(orientation == 2){
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else{
            Log.e(TAG, "JSZenSystemService.setDeviceOrientation PARAMETER ERROR");
        }
    }

    /**
     * If no installed app handles the market: URI, the ActivityNotFoundException is logged and
     * nothing opens.
     */
    public static final void rateApp(){
        TortaNix.AsyncRunOnUiThread(new Runnable(){
            @Override
            public void run(){
                Intent rateIntent = new Intent("android.intent.action.VIEW", Uri.parse(getMarketUrl()));
                try {
                    mActivity.startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No app can open " + rateIntent.getDataString());
                }
            }
        });
    }

    public static final int getBatteryLevel(){
        // 50 is returned whenever the battery data cannot be read.
        int batteryLevel = 50;  //Set default battery level is 50
        try{
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // its last value without subscribing. A null result makes getIntExtra throw, and the
            // catch then returns 50.
            Intent batteryIntent = mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int levelIndex = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if(levelIndex == -1 || scale == -1){
                return batteryLevel;
            }
            else{
                // Converts to a percent and truncates, so level 37 on scale 40 gives 92.5 and
                // returns 92.
                batteryLevel = (int)(((float)levelIndex / (float)scale) * 100.0f);
                return batteryLevel;
            }
        }
        catch(Exception ex){
            return batteryLevel;
        }
    }

    /**
     * The url string is parsed as given; if no app can handle it, the failure is logged.
     */
    public static final void openUrl(final String url){
        TortaNix.AsyncRunOnUiThread(new Runnable(){
            @Override
            public void run(){
                Intent openIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                try {
                    mActivity.startActivity(openIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No app can open " + openIntent.getDataString());
                }
            }
        });
    }

    /**
     * Country of the JVM default locale, which is empty when that locale carries no country.
     */
    public static String getCountryCode()
    {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

}
