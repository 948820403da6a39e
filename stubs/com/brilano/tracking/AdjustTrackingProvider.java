// Stand-in for the platform SDK's attribution tracking provider (com.brilano.tracking.AdjustTrackingProvider).
package com.brilano.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

/**
 * No attribution service is reached: onCreate gives the install an id of 32 hex characters, kept
 * in preferences so it stays the same for the install, as the service's id would. No event is
 * sent, so the event tokens are not kept.
 */
public class AdjustTrackingProvider implements ITrackingProvider {
    private final SharedPreferences mPrefs;
    private String mAdid = null;

    public AdjustTrackingProvider(Activity activity, Map<String, String> eventTokens) {
        mPrefs = activity.getSharedPreferences("tracking_adjust", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        String adid = mPrefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString("adid", adid).apply();
        }
        mAdid = adid;
    }

    @Override
    public String getAdid() {
        return mAdid;
    }
}
