// Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLSurfaceView with no renderer: nothing is drawn and no GL thread is started, so
 * Cocos2dxActivity.runOnGLThread does not use queueEvent.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        EngineLog.add("setMultipleTouchEnabled", enabled);
    }
}
