package com.velsavan.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velsavan.core.NotchTool;

/**
 * Debug screen opened by NotchTool.showNotchActivity: shows whether the device has a notch and
 * the notch height.
 */
public class ZenCoreNotchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView textView = new TextView(this);
        textView.setPadding(40, 40, 40, 40);
        setContentView(textView);

        // The cutout is known only once the window is attached, so the facts are read after that.
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText("hasNotchScreen: " + NotchTool.hasNotchScreen(ZenCoreNotchActivity.this)
                        + "\nnotchHeight: " + NotchTool.getNotchHeight(ZenCoreNotchActivity.this));
            }
        });
    }
}
