// Stand-in for the ByteDance CN ad SDK manager (com.bytedance.sdk.openadsdk.TTAdManager).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public String getSDKVersion() {
        return TTAdSdk.VERSION;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * The stand-in shows nothing that needs a runtime permission, so it asks for none.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
