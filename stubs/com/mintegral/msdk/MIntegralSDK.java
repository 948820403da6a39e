// Stand-in for the Mintegral SDK (com.mintegral.msdk.MIntegralSDK).
package com.mintegral.msdk;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * init only logs the app id and key it is handed. Loads and shows are answered by the video
 * handlers; their fail rules are described in com.mintegral.msdk.out.MTGRewardVideoHandler.
 */
public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Application application) {
        Log.d("MIntegralSDK", "init " + configuration + " for " + application.getPackageName());
    }
}
