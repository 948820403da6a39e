// Stand-in for the platform SDK's Cocos2d-x activity base (com.brilano.tortanix.ZenCocos2dxActivity).
package com.brilano.tortanix;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The engine activity the game extends; the game itself forwards onCreate and onNewIntent to
 * TortaNix.
 */
public abstract class ZenCocos2dxActivity extends Cocos2dxActivity {
}
