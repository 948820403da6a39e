// Stand-in for the Cocos2d-x engine's JavaScript bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge).
package org.cocos2dx.lib;

/**
 * There is no script engine here: each string handed over for evaluation is recorded in
 * EngineLog as evalString(js).
 */
public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        EngineLog.add("evalString", value);
    }
}
