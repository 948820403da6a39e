// Stand-in for the game's native library (libgame.so): the native methods of
// com.brilano.crosspromotion.ZenCrossPromotionMoreGamesView, as a Robolectric shadow that records
// each call in EngineLog.
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brilano.crosspromotion.ZenCrossPromotionMoreGamesView", isInAndroidSdk = false)
public class ShadowZenCrossPromotionMoreGamesView {
    @Implementation
    protected static void informCrossPromotionOneOfMoreGamesDownloaded(int id) {
        EngineLog.add("informCrossPromotionOneOfMoreGamesDownloaded", id);
    }

    @Implementation
    protected static void informCrossPromotionMoreGamesClosed() {
        EngineLog.add("informCrossPromotionMoreGamesClosed");
    }

    @Implementation
    protected static boolean hasAMoreGameBeenCrossPromoted(int id) {
        EngineLog.add("hasAMoreGameBeenCrossPromoted", id);
        return ShadowZenCrossPromotionMainGameView.wasDownloaded(id);
    }
}
