/*
 * Exposes one method to JavaScript running in a WebView. It opens a URL as a browsable view intent
 * through the context given at construction, and logs an error instead of throwing when no
 * installed app can handle it.
 */
package com.velsavan.crosspromote.cache;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.velsavan.crosspromote.PromoteLog;

/**
 * 为WebView提供跳转链接的Java桥
 */
public class WebLinkBridge {

    private static final String TAG = "ZAD:" + WebLinkBridge.class.getSimpleName();
    private Context context;

    /**
     * 通过Context来启用Activity
     * 
     * @param context
     */
    public WebLinkBridge(Context context) {
        this.context = context;
    }

    /**
     * 打开链接
     */
    @JavascriptInterface
    public void openLink(String url) {
        PromoteLog.debug(TAG, "open link: " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The browsable category limits matches to activities that accept links opened from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PromoteLog.error(TAG, "Failed to open link" + url);
        }
    }
}
