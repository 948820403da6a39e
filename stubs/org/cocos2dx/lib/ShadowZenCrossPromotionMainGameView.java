// Stand-in for the game's native library (libgame.so): the native methods of
// com.brilano.crosspromotion.ZenCrossPromotionMainGameView, as a Robolectric shadow that records
// each call in EngineLog.
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brilano.crosspromotion.ZenCrossPromotionMainGameView", isInAndroidSdk = false)
public class ShadowZenCrossPromotionMainGameView {
    @Implementation
    protected static void informCrossPromotionMainGameClosed(int id) {
        EngineLog.add("informCrossPromotionMainGameClosed", id);
    }

    @Implementation
    protected static void informCrossPromotionMainGameDownloaded(int id) {
        EngineLog.add("informCrossPromotionMainGameDownloaded", id);
    }

    @Implementation
    protected static void showCrossPromotionMoreGamesDialog(boolean showDefaultBackground) {
        EngineLog.add("showCrossPromotionMoreGamesDialog", showDefaultBackground);
    }

    @Implementation
    protected static boolean hasAMainGameBeenCrossPromoted(int id) {
        EngineLog.add("hasAMainGameBeenCrossPromoted", id);
        return wasDownloaded(id);
    }

    /**
     * A game counts as cross promoted once its download was reported from either view.
     */
    static boolean wasDownloaded(int id) {
        return EngineLog.contains("informCrossPromotionMainGameDownloaded(" + id + ")")
                || EngineLog.contains("informCrossPromotionOneOfMoreGamesDownloaded(" + id + ")");
    }
}
