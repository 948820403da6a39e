/*
 * Eagerly created singleton that prefetches one fixed promotion URL and launches
 * CrossPromoteActivity once that URL can be shown. init must run before cache, isReady or
 * showCrossPromoteAd, because it sets the activity and the PromoteManager they use.
 */
package com.velsavan.crosspromote;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.crosspromote.cache.PromoteManager;

public class CrossPromoteManager {

    private static final String logTag = "ZAD:" + CrossPromoteManager.class.getSimpleName();

    private static final CrossPromoteManager instance = new CrossPromoteManager();

    private Activity activity;
    private PromoteManager promoter;
    private String adUrl = "https://promo.example/sample/index.html";

    public static CrossPromoteManager getInstance() {
        return instance;
    }

    private CrossPromoteManager() {

    }

    /**
     * Stores the activity for later launches and starts prefetching; it always returns true.
     */
    public boolean init(Activity activity) {
        this.activity = activity;
        this.promoter = PromoteManager.getInstance(activity);
        cache();
        return true;
    }

    public void cache() {
        promoter.prepare(adUrl);
    }

    public boolean isReady() {
        return promoter.canShow(adUrl);
    }

    public void showCrossPromoteAd() {
         if (!isReady()) {
             PromoteLog.warning(logTag, "Cross promote ad is not yet ready!");
             return;
         }

         Intent intent = new Intent(activity, CrossPromoteActivity.class);
         // This extra key must match the url key that CrossPromoteActivity reads in onCreate.
         intent.putExtra("url", adUrl);
         activity.startActivity(intent);
    }
}
