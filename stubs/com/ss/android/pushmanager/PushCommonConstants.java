// Stands in for the push SDK's PushCommonConstants: keys shared by the push SDK's parts.
package com.ss.android.pushmanager;

public class PushCommonConstants {

    /** Key of the device id among the ids of PushSetting.getSSIDs. */
    public static final String KEY_DEVICE_ID = "device_id";
}
