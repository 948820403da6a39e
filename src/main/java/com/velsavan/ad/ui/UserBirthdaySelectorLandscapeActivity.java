package com.velsavan.ad.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Landscape twin of the portrait birthday selector: same screen and behaviour, shown in landscape
 * and reported with isLandscape set.
 */
public class UserBirthdaySelectorLandscapeActivity extends UserBirthdaySelectorPortraitActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        isLandscape = true;
    }
}
