/*
 * Hosts a cross-promotion page: onCreate reads the url extra and asks the shared PromoteManager to
 * show it inside the layout container, and onDestroy detaches everything from that same container.
 */
package com.velsavan.crosspromote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.R;
import com.velsavan.crosspromote.cache.PromoteManager;

public class CrossPromoteActivity extends AppCompatActivity {
    private static final String logTag = "ZAD:" + CrossPromoteActivity.class.getSimpleName();

    private String url;
    private PromoteManager promoter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_promote);

        // Requires the launching intent to carry extras with a url string;
        // CrossPromoteManager.showCrossPromoteAd supplies it, and a null from getExtras() would
        // throw here.
        this.url = getIntent().getExtras().getString("url");
        this.promoter = PromoteManager.getInstance(getApplicationContext());
        promoter.show(this.url, getContainer());
    }

    ViewGroup getContainer() { return findViewById(R.id.cp_container);}

    public void onClose(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PromoteLog.info(logTag, "onStart");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        promoter.detachAll(getContainer());
    }
}
