// Stand-in for the Cocos2d-x engine helper (org.cocos2dx.lib.Cocos2dxHelper).
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {
    /**
     * Recorded, then the process is killed as the engine does (under Robolectric the kill is
     * only recorded by the framework).
     */
    public static void terminateProcess() {
        EngineLog.add("terminateProcess");
        Process.killProcess(Process.myPid());
    }
}
