/*
 * A static bridge that Unity uses to reach SocialManager. init stores the activity and then, on
 * that activity's UI thread, initializes SocialManager. It also installs a listener that relays
 * share success and failure to the caller's listener, each on a new thread. The query methods
 * return false, and shareToPlatform does nothing, while no activity is stored; once one is stored,
 * shareToPlatform posts its call to that activity's UI thread.
 */
package com.velsavan.social.cn.wrapper;

import android.app.Activity;
import android.util.Log;

import com.velsavan.core.LogTool;
import com.velsavan.social.cn.SocialManager;
import com.velsavan.social.cn.SocialShareListener;

/**
 * Unity3d wrapper to SocialManager
 */
public class UnityWrapper {

    /**
     * A non-null value is the only readiness check the methods below make. It is set before the
     * init task has run, and nothing here clears it.
     */
    private static Activity gameActivity = null;
    private static final String logTag = UnityWrapper.class.getSimpleName();

    public static void setGameActivity(Activity unityActivity) {
        // This line is written with android.util.Log, so the production flag does not affect it.
        Log.e(logTag, "setGameActivity: " + unityActivity);
        gameActivity = unityActivity;
    }

    public static void init(final Activity activity, final boolean isProduction, final SocialShareListener listener) {
        LogTool.e(logTag, "UnityWrapper init SocialManager");
        setGameActivity(activity);

        // When init is called off the UI thread, this block is queued. shareToPlatform posts
        // behind it, but isInstall and isSupport run at once, so they can reach SocialManager
        // before its init has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SocialManager.getInstance().init(activity, isProduction);
                } catch (Exception ex) {
                    LogTool.e(logTag, "UnityWrapper init, SocialManager init failed with error: " + ex.getMessage());
                }

                SocialManager.getInstance().setShareListener(new SocialShareListener() {
                    @Override
                    public void shareSuccessCallback() {
                        if (listener == null) {
                            return;
                        }

                        // Each event gets its own new thread, so Unity is never called on
                        // SocialManager's thread. As a result, two events in quick succession have
                        // no guaranteed order.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.shareSuccessCallback();
                            }
                        }).start();
                    }

                    @Override
                    public void shareFailedCallback() {
                        if (listener == null) {
                            return;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.shareFailedCallback();
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * Once an activity is stored, this is answered on the calling thread. Before that it returns
     * false without asking SocialManager.
     */
    public static boolean isInstall(final int platform) {
        if (gameActivity == null) {
            Log.e(logTag, "check isInstall failed, UnityWrapper init should be called first.");
            return false;
        }

        return SocialManager.getInstance().isInstall(platform);
    }

    public static boolean isSupport(final int platform) {
        if (gameActivity == null) {
            Log.e(logTag, "check isSupport failed, UnityWrapper init should be called first.");
            return false;
        }

        return SocialManager.getInstance().isSupport(platform);
    }

    /**
     * Returns as soon as the share is posted, so this method reports no outcome.
     */
    public static void shareToPlatform(final int platform, final String text, final String imagePath) {
        if (gameActivity == null) {
            Log.e(logTag, "shareToPlatform failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().shareToPlatform(platform, text, imagePath);
            }
        });
    }
}
