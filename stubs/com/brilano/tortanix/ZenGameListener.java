// Stand-in for the platform SDK's game callback interface (com.brilano.tortanix.ZenGameListener).
package com.brilano.tortanix;

import android.widget.FrameLayout;

/**
 * Implemented by the game activity. TortaNix.AsyncRunOnUiThread hands its work to runOnJavaThread.
 */
public interface ZenGameListener {
    FrameLayout getFrameLayout();

    void runOnJavaThread(Runnable runnable);
}
