/*
 * A static bridge between Cocos2d-x JavaScript and SocialManager. init stores the activity and
 * registers a share listener. shareToPlatform passes the share to SocialManager on the UI thread,
 * and the remaining methods query SocialManager directly on the caller's thread. Share results
 * come back by evaluating JavaScript that calls onZenSocialSharedSuccess or
 * onZenSocialSharedFailed when defined, or writes a cc.log message when not. init must run before
 * shareToPlatform, because gameActivity is only assigned there.
 */
package com.tortanix.zensocialconnect;

import android.app.Activity;

import com.velsavan.ad.common.LogTool;
import com.velsavan.social.cn.SocialManager;
import com.velsavan.social.cn.SocialShareListener;
import com.brilano.tortanix.TortaNix;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ZenSocialCocosWrapper {
    private static final String TAG = "ZenSocial, CocosWrapper(CN)";
    /**
     * Stays null until init runs. shareToPlatform uses it to reach the UI thread.
     */
    private static Activity gameActivity;

    public static void init(Activity activity, boolean isProduction){
        try {
            // The activity is stored before SocialManager is set up, so it stays set even if the
            // setup below throws.
            gameActivity = activity;
            SocialManager.getInstance().init(activity, isProduction);
            SocialManager.getInstance().setShareListener(
                    new SocialShareListener() {
                        @Override
                        public void shareSuccessCallback() {
                            // The worker thread only hands the callback to
                            // TortaNix.AsyncRunOnGLThread; the JavaScript itself is evaluated on the
                            // GL thread.
                            Thread thread = new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            TortaNix.AsyncRunOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The typeof check turns a missing JavaScript
                                                        // handler into a log line instead of a script error.
                                                        String jsCallback = "if (typeof onZenSocialSharedSuccess === \"function\") onZenSocialSharedSuccess();" +
                                                                " else cc.log(\"JS callback failed because onZenSocialSharedSuccess does not exist\");";
                                                        Cocos2dxJavascriptJavaBridge.evalString(jsCallback);
                                                    } catch (Exception e) {
                                                        // A failure while evaluating the script is logged
                                                        // and does not reach SocialManager's listener
                                                        // caller.
                                                        LogTool.e(TAG, "Exception in ZenSocialCocosWrapper Share to platform: " + e.toString());
                                                    }
                                                }
                                            });
                                        }
                                    });
                            thread.start();
                        }

                        @Override
                        public void shareFailedCallback() {
                            // Follows the same thread-then-GL-thread path as the success callback,
                            // but calls onZenSocialSharedFailed.
                            Thread thread = new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            TortaNix.AsyncRunOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        String jsCallback = "if (typeof onZenSocialSharedFailed === \"function\") onZenSocialSharedFailed();" +
                                                                " else cc.log(\"JS callback failed because onZenSocialSharedFailed does not exist\");";
                                                        Cocos2dxJavascriptJavaBridge.evalString(jsCallback);
                                                    } catch (Exception e) {
                                                        LogTool.e(TAG, "Exception in ZenSocialCocosWrapper Share to platform: " + e.toString());
                                                    }
                                                }
                                            });
                                        }
                                    });
                            thread.start();
                        }
                    });
        } catch (Exception e){
            // Setup failures are logged and swallowed, so init never throws to its caller.
            LogTool.e(TAG,"CocosWrapper init SocialManager failed with error: " + e.getMessage());
        }

    }

    public static void shareToPlatform(final int platform, final String message, final String imagePath){
        // The share is posted to the UI thread, so this method returns before the share starts.
        // Its result arrives later through the listener set in init.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().shareToPlatform(platform, message, imagePath);
            }
        });
    }

    /**
     * Runs on the caller's thread and returns SocialManager's answer unchanged.
     */
    public static boolean isInstall(int platform){
        return SocialManager.getInstance().isInstall(platform);
    }

    public static boolean isSupport(int platform){
        return SocialManager.getInstance().isSupport(platform);
    }

    public static void showDebugView() {
        SocialManager.getInstance().showDebugView();
    }
}
