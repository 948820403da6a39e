/*
 * A static bridge between Unity and AdManager, shared by the ad wrappers through inheritance.
 * setGameActivity stores an activity that most show and set methods use in two ways. First, it is
 * a readiness check: while it is null they log and return with no effect. Second, they post their
 * AdManager call onto its UI thread. Query methods skip the check and read AdManager directly on
 * the calling thread. The setup methods register adapters with AdManager that pass each event to
 * the Unity-side listener through one shared single-thread executor.
 */
package com.velsavan.wrapper;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unity3d wrapper to AdManager
 */
abstract public class WrapperBase {

    /**
     * This field is static, so every subclass shares it, and nothing here clears it. Posted calls
     * run after AdManager init only because they land behind the init task on the UI thread.
     */
    private static Activity gameActivity = null;

    /**
     * Hands the events on one at a time, in the order they came, off AdManager's thread.
     */
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor();

    /**
     * Calls AdManager on the calling thread without the activity check, so unlike the posted
     * setters it is not dropped when no activity is stored.
     */
    public static void setUserId(String userId) {
        AdManager.getInstance().setUserId(userId);
    }

    public static void setGameActivity(Activity unityActivity) {
        // Uses the bare ZAD: tag that every message in this class uses, unlike the subclass's
        // ZAD:UnityWrapper tag.
        LogTool.e("ZAD:", "setGameActivity: " + unityActivity);
        gameActivity = unityActivity;
    }

    /**
     * AdManager is given an adapter, never the listener itself. A null listener therefore still
     * leaves an adapter registered, and that adapter drops every event on AdManager's thread
     * before anything is queued.
     */
    protected static void setupAdManagerBannerListener(final AdBannerListener listener) {
        AdManager.getInstance().addBannerListener(new AdBannerListener() {
            @Override
            public void onAdHeightChanged(final int height) {
                if (listener == null) {
                    return;
                }

                // Events go through EVENTS, so the Unity side never runs on AdManager's thread.
                EVENTS.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each task carries its own copy of height. A burst of changes such as 50
                        // then 0 therefore reaches Unity as 50 then 0, in that order.
                        listener.onAdHeightChanged(height);
                    }
                });
            }
        });
    }

    /**
     * Uses the same adapter pattern as the banner relay, for the opened, open-failed and closed
     * events. The completed flag from onAdClosed is passed on unchanged.
     */
    protected static void setupAdManagerRewardedVideoListener(final AdListener listener) {
        AdManager.getInstance().addRewardedVideoListener(new AdListener() {
            @Override
            public void onAdOpened(final String adName, final String adType) {
                if (listener == null) {
                    return;
                }

                // Rewarded, interstitial and banner events all share EVENTS. An interstitial close
                // followed by a rewarded open reaches Unity in that order, and a slow Unity
                // handler delays every later event.
                EVENTS.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(adName, adType);
                    }
                });
            }

            @Override
            public void onAdOpenFailed(final String adName, final String adType) {
                if (listener == null) {
                    return;
                }

                EVENTS.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpenFailed(adName, adType);
                    }
                });
            }

            @Override
            public void onAdClosed(final String adName, final String adType, final boolean completed) {
                if (listener == null) {
                    return;
                }

                EVENTS.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed(adName, adType, completed);
                    }
                });
            }
        });
    }

    /**
     * Mirrors the rewarded relay but registers through addInterstitialListener. The Unity-side
     * listener passed here may be a different object from the rewarded one.
     */
    protected static void setupAdManagerInterListener(final AdListener listener) {
        AdManager.getInstance().addInterstitialListener(new AdListener() {
            @Override
            public void onAdOpened(final String adName, final String adType) {
                if (listener == null) {
                    return;
                }

                EVENTS.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(adName, adType);
                    }
                });
            }

            @Override
            public void onAdOpenFailed(final String adName, final String adType) {
                if (listener == null) {
                    return;
                }

                EVENTS.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpenFailed(adName, adType);
                    }
                });
            }

            @Override
            public void onAdClosed(final String adName, final String adType, final boolean completed) {
                if (listener == null) {
                    return;
                }

                EVENTS.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed(adName, adType, completed);
                    }
                });
            }
        });
    }

    /**
     * Returns as soon as the call is posted, so the caller learns nothing about the outcome. If no
     * activity is stored, the request is logged and dropped, and it is not retried later.
     */
    public static void showInterstitial(final String logPosition, final String adType) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "showInterstitial failed, UnityWrapper init should be called first.");
            return;
        }

        // Posted calls run on the UI thread in the order they were posted. So showInterstitial
        // followed by showRewardedVideo from Unity reach AdManager in that order.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showInterstitial(logPosition, adType);
            }
        });
    }

    public static void showRewardedVideo(final String logPosition, final String adType) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "showRewardedVideo failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showRewardedVideo(logPosition, adType);
            }
        });
    }

    /**
     * The change is posted, while isAdTypeEnabled reads on the calling thread. So
     * setAdTypeEnabled(type, false) followed at once by isAdTypeEnabled(type) from Unity's thread
     * can still return true.
     */
    public static void setAdTypeEnabled(final String adType, final boolean enabled) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "setAdTypeEnabled failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setAdTypeEnabled(adType, enabled);
            }
        });
    }

    /**
     * Answers on the calling thread and is not refused before an activity is stored.
     */
    public static boolean isAdTypeEnabled(final String adType) {
        return AdManager.getInstance().isAdTypeEnabled(adType);
    }

    public static boolean isInterstitialEnabled(final String adType) {
        return AdManager.getInstance().isInterstitialEnabled(adType);
    }

    /**
     * Follows the same posting rule as setAdTypeEnabled, so isInterstitialEnabled can briefly
     * return the previous value.
     */
    public static void setInterstitialEnabled(final String adType, final boolean enabled) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "setInterstitialEnabled failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setInterstitialEnabled(adType, enabled);
            }
        });
    }

    public static boolean isRewardedVideoEnabled(final String adType) {
        return AdManager.getInstance().isRewardedVideoEnabled(adType);
    }

    /**
     * Also posted, so isRewardedVideoEnabled can briefly return the previous value.
     */
    public static void setRewardedVideoEnabled(final String adType, final boolean enabled) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "setRewardedVideoEnabled failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setRewardedVideoEnabled(adType, enabled);
            }
        });
    }

    /**
     * Both availability checks read AdManager directly and synchronously. A show call still
     * waiting on the UI thread does not affect them.
     */
    public static boolean hasInterstitial(final String adType) {
        return AdManager.getInstance().hasInterstitial(adType);
    }

    public static boolean hasRewardedVideo(final String adType) {
        return AdManager.getInstance().hasRewardedVideo(adType);
    }

    public static String getAdInfo() {
        return AdManager.getInstance().getAdInfo();
    }

    /**
     * Read on the calling thread, so right after showBanner or hideBanner these can still report
     * the height from before that posted call has run.
     */
    public static float getBannerHeight() {
        return AdManager.getInstance().getBannerHeight();
    }

    public static float getBannerHeightInPixels() {
        return AdManager.getInstance().getBannerHeightInPixels();
    }

    /**
     * Leaves the banner type to AdManager's no-argument showBanner; the int overload passes a type
     * explicitly.
     */
    public static void showBanner() {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "showBanner failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBanner();
            }
        });
    }

    /**
     * bannerType is passed to AdManager unchanged, and this class gives its values no meaning.
     */
    public static void showBanner(final int bannerType) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "showBanner failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBanner(bannerType);
            }
        });
    }

    /**
     * Show and hide are both posted, so showBanner followed by hideBanner run on the UI thread in
     * that order.
     */
    public static void hideBanner() {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "hideBanner failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().hideBanner();
            }
        });
    }

    /**
     * Both banner state reads go straight to AdManager on the calling thread, so calls that are
     * posted but not yet run are not reflected.
     */
    public static boolean isBannerShown() {
        return AdManager.getInstance().isBannerShown();
    }

    public static boolean isBannerShowing() {
        return AdManager.getInstance().isBannerShowing();
    }

    public static void setAdjustId(final String adId) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "setAdjustId failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setAdjustId(adId);
            }
        });
    }

    /**
     * After the activity check, this calls AdManager directly instead of posting, so it runs on
     * whatever thread Unity calls from.
     */
    public static void showBlockPartner() {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "showBlockPartner failed, UnityWrapper init should be called first.");
            return;
        }

        AdManager.getInstance().showBlockPartner();
    }

    /**
     * The birthday check runs inside the posted task on the UI thread, so it sees state left by
     * calls posted earlier. If a birthday is already stored, nothing happens; otherwise the
     * selector opens, with isFirst passed through unchanged.
     */
    public static void checkAndShowUserBirthdaySelector(final boolean isFirst) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "checkAndShowUserBirthdaySelector failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AdManager.getInstance().isUserBirthdaySet()) {
                    return;
                }

                LogTool.e("ZAD:", "checkAndShowUserBirthdaySelector, user birthday not set, show user birthday selector activity.");
                AdManager.getInstance().showUserBirthdaySelector(isFirst);
            }
        });
    }

    /**
     * Makes the same check as the method above but opens the lite selector, which takes no isFirst
     * flag.
     */
    public static void checkAndShowUserBirthdaySelectorLite() {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "checkAndShowUserBirthdaySelectorLite failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AdManager.getInstance().isUserBirthdaySet()) {
                    return;
                }

                LogTool.e("ZAD:", "checkAndShowUserBirthdaySelectorLite, user birthday not set, show user birthday selector activity.");
                AdManager.getInstance().showUserBirthdaySelectorLite();
            }
        });
    }

    /**
     * Posted like the other setters. This class only forwards the flag and never reads it.
     */
    public static void setNeedCheckGoogleAgePolicy(final boolean needCheck) {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "setNeedCheckGoogleAgePolicy failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setNeedCheckGoogleAgePolicy(needCheck);
            }
        });
    }

    public static void showDebugView() {
        if (gameActivity == null) {
            LogTool.e("ZAD:", "showDebugView failed, UnityWrapper init should be called first.");
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showDebugView();
            }
        });
    }
}
