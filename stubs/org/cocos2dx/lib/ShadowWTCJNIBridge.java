// Stand-in for the game's native library (libgame.so): the native methods of
// com.norrolix.jni.WTCJNIBridge, as a Robolectric shadow that records each call in EngineLog.
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norrolix.jni.WTCJNIBridge", isInAndroidSdk = false)
public class ShadowWTCJNIBridge {
    @Implementation
    protected static void openAppByRewardKey(String key) {
        EngineLog.add("openAppByRewardKey", key);
    }

    @Implementation
    protected static void setUrlParameters(String params) {
        EngineLog.add("setUrlParameters", params);
    }
}
