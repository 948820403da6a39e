/*
 * Exposes one shared entry point for the app's ad calls and passes each call to the interstitial,
 * rewarded video, banner, bidding and cross-promote managers. init must come first. It records the
 * main Activity, preferences and customizer, installs the BI sink, configures the config and
 * partner managers, and starts a repeating 5-second cache timer. Most calls that reach an ad
 * manager return early while mainActivity is still null. The show and launch calls switch to the
 * UI thread with runOnUiThread. Interstitial and rewarded video shows share one lastShowTime, so
 * together they are limited to one accepted show every 2 seconds.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.googleadsapi.analytics.Activate;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.bi.BiReporter;
import com.velsavan.ad.common.AdvertisingIdClient;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.manager.BiddingManager;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.partner.PartnerInstanceCreator;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLandscapeActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLiteActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorPortraitActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.crosspromote.CrossPromoteManager;

import java.util.Calendar;

public class AdManager {
	/**
	 * Created eagerly when the class loads; the constructor is private, so this is the only
	 * instance.
	 */
	private static final AdManager INSTANCE = new AdManager();
	/**
	 * Static, so isProduction() can read it without the instance. It stays false until init copies
	 * in its argument, and the URL getters pass it to the customizer.
	 */
	private static boolean production = false;
	
	public static AdManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Assigned only in a successful init, after the null and repeat checks. The guards in the
	 * public methods treat null as "init has not run".
	 */
	private Activity mainActivity;
	private AdPartnerManager partnerManager;
	/**
	 * Set before any wiring in init, so every later init call returns early. setAdjustId and
	 * isUserBirthdaySet also read it.
	 */
	private boolean initialized = false;
	/**
	 * Cleared by stopAdIntervalTimer and checked on each timer tick, both before and after the hop
	 * to the UI thread.
	 */
	private boolean adIntervalTimerRunning = false;
	// Counts the started tick chains; only the latest one keeps ticking.
	private int adIntervalTimerRound = 0;
	/**
	 * Time in milliseconds of the last show request that was accepted. 0 means no show yet, or a
	 * reset after the clock went backwards.
	 */
	private long lastShowTime;
	private final int showIntervalMs = 5000;
	/**
	 * Stays null until init, and hasAdTypeInPrefs returns false while it is null.
	 */
	private SharedPreferences preferences;
	private ActivityLifecycleTracker activityTracker = new ActivityLifecycleTracker();
	private String userId;
	private String adjustId;
	private String channel;
	private AdManagerCustomizer customizer;
	
	/**
	 * The customizer starts as null, so getAdConfigServerUrl and getBiServerUrl return null until
	 * init supplies one.
	 */
	private AdManager() {
		lastShowTime = 0;
		userId = null;
		adjustId = null;
		channel = null;
		customizer = null;
		
		partnerManager = new AdPartnerManager();
	}
	
	/**
	 * Returns null without a customizer. Otherwise the production flag decides which URL the
	 * customizer returns.
	 */
	public String getAdConfigServerUrl(){
		if(null != customizer)
			return customizer.getAdConfigServerUrl(production);
		return null;
	}
	
	public String getBiServerUrl(){
		if(null != customizer)
			return customizer.getBiServerUrl(production);
		return null;
	}
	
	/**
	 * Stored as given. getUserId maps null to "", but this setter accepts null.
	 */
	public void setUserId(String uid){
		LogTool.e("ZAD:AdManager ->", "setUserId: "+uid);
		userId = uid;
	}
	
	public String getUserId(){
		if(userId==null)
			return "";
		else
			return userId;
	}
	
	/**
	 * The id is stored even before init. A config fetch is triggered only after init, and only
	 * when the id is non-null and non-empty. An id set before init does not trigger a fetch later
	 * by itself.
	 */
	public void setAdjustId(String aid){
		LogTool.e("ZAD:AdManager ->", "setAdjustId: "+aid);
		adjustId = aid;
		if(!initialized){
			LogTool.e("ZAD:AdManager ->", "setAdjustId, AdManager is not initialized yet.");
			return;
		}
		if(null!=adjustId && adjustId.length()>0){
			AdConfigManager.getInstance().checkAndGetAdConfigFromServer();
		}
	}


	
	public String getAdjustId(){
		if(adjustId==null)
			return "";
		else
			return adjustId;
	}
	
	/**
	 * Can return null, unlike getUserId and getAdjustId, because channel is never mapped to "".
	 */
	public String getChannel(){
		return channel;
	}
	
	public void setChannel(String channel){
		LogTool.e("ZAD:AdManager ->", "setChannel:" + channel);
		this.channel = channel;
	}
	
	public static boolean isProduction(){
		return production;
	}
	
	public AdPartnerManager getPartnerManager(){
		return partnerManager;
	}
	
	public AdManagerCustomizer getCustomizer(){
		return customizer;
	}
	
	public void init(final Activity mainActivity, boolean isProduction, AdManagerCustomizer customizer) {
		init(mainActivity,isProduction,null,customizer);
	}
	
	public void init(final Activity mainActivity, boolean isProduction, String channel, AdManagerCustomizer customizer) {
		// Runs before the null check, so the advertising info is logged on a background thread
		// even when init then fails.
		logAdvertisingInfo(mainActivity, isProduction, channel);
		
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "init Failed, mainActivity is null");
			return;
		}
		
		if (initialized) {
			LogTool.e("ZAD:AdManager ->", "init Failed, already initialized");
			return;
		}
		
		// Set before the remaining steps, so any later init call is refused at the check above.
		initialized = true;
        Activate.Initialize(mainActivity);
		
		// Registered only here, and init gets past its guard only once, so the tracker is
		// registered once.
		mainActivity.getApplication().registerActivityLifecycleCallbacks(activityTracker);

		AdManager.production = isProduction;
		this.channel = channel;
		this.mainActivity = mainActivity;
		// The same preferences file feeds hasAdTypeInPrefs just below, so it must be assigned
		// before that check.
		this.preferences = mainActivity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
		this.customizer = customizer;
		// The lifecycle dispatcher and the partner instance creator are installed only when a
		// customizer is given.
		if(this.customizer!=null){
			mainActivity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher(customizer));
			AdInstanceCreator.setInstanceCreator(new PartnerInstanceCreator(customizer));
		}
		BiReporter biReporter = new BiReporter(mainActivity, isProduction);
		// BiEvent sends from here on go through this reporter. The rejected-show events below
		// depend on this step having run.
		BiEvent.setSink(biReporter);
		AdConfigManager.getInstance().init(customizer);
		// The partner manager is set up at startup only when a stored flag says an ad type is
		// enabled. Otherwise setup waits until setAdTypeEnabled(..., true) is called.
		if (hasAdTypeInPrefs()) {
			partnerManager.init(mainActivity,customizer);
		}
		
		// The timer's Handler is created on the thread that calls init, so init must run on a
		// thread with a Looper.
		startAdIntervalTimer();
		CrossPromoteManager.getInstance().init(mainActivity);
		LogTool.e("ZAD:AdManager ->", "AdManager init succeed in channel: "+channel+" isProduction: " + isProduction);
	}
	
	/**
	 * Reads the advertising id on a new thread and only logs it. If the lookup throws, the stack
	 * trace is printed and the log shows an empty id and false.
	 */
	private void logAdvertisingInfo(final Context context, final boolean isProduction, final String channel){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String advertisingId = "";
				boolean isLimitedAdTrackingEnabled = false;
				try {
					AdvertisingIdClient.AdInfo idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					advertisingId = idInfo.getId();
					isLimitedAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();
				}catch (Exception e) {
					e.printStackTrace();
				}
				LogTool.e("ZAD:AdManager ->", "Init ZenAd... Version : 0.3.24, isProduction : " + isProduction + ", advertisingId : " + advertisingId + ", isLimitedAdTrackingEnabled: " + isLimitedAdTrackingEnabled + ", in channel: " + channel);
			}
		}).start();
	}
	
	/**
	 * Takes effect at the next tick, because the runnable that is already posted still runs, sees
	 * the flag and returns. startAdIntervalTimer starts a new chain.
	 */
	public void stopAdIntervalTimer(){
		adIntervalTimerRunning = false;
	}
	/**
	 * Ticks every 5000 ms on the looper of the calling thread, since the Handler takes that
	 * thread's looper. new Handler() throws on a thread without one. Each call starts another
	 * chain of ticks, and the chains started before it end at their next tick.
	 */
	public void startAdIntervalTimer() {
		adIntervalTimerRunning = true;
		// Example: the first call gets round 1 and a second call gets round 2. Chain 1's next tick
		// sees 1 != 2 and ends, so only one chain stays alive.
		final int round = ++adIntervalTimerRound;
		final Handler handler = new Handler();
		final int delayMs = 5000;
		
		Runnable adTimerTask = new Runnable() {
			@Override
			public void run() {
				// Checked here and again on the UI thread, because stop or restart can happen
				// between the two steps.
				if(!adIntervalTimerRunning || round != adIntervalTimerRound) {
					LogTool.e("ZAD:AdManager ->", "Timer is stopped.");

					return;
				}
				
				// Goes through getActivity, so it relies on init having set mainActivity before
				// the first tick.
				AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!adIntervalTimerRunning || round != adIntervalTimerRound) {
							LogTool.e("ZAD:AdManager ->", "Timer is stopped.");
							return;
						}

						LogTool.e("ZAD:AdManager ->", "Ad timer.");

						AdInterstitialManager.getInstance().checkCacheWithTimer();
						AdRewardedVideoManager.getInstance().checkCacheWithTimer();
						BiddingManager.getInstance().checkCacheWithTimer();
						AdBannerManager.getInstance().cache();
						// Posted again only after the cache checks finish, so the 5000 ms gap runs
						// from the end of one tick to the start of the next.
						handler.postDelayed(this, delayMs);
					}
				});
			}
		};
		handler.postDelayed(adTimerTask, delayMs);
	}	
	
	/**
	 * True when at least one of the three stored flags is true. A missing key counts as false.
	 */
	private boolean hasAdTypeInPrefs() {
		if (preferences == null) {
			return false;
		}
	
		return preferences.getBoolean("interstitial", false)
			|| preferences.getBoolean("rewardedVideo", false)
			|| preferences.getBoolean("banner", false);
	}
	
	/**
	 * Does not update lastShowTime; each caller does that after a pass. Example: lastShowTime
	 * 10,000 and now 11,500 gives a 1,500 ms gap, which is under 2000, so it returns true.
	 */
	private boolean isShowTooFrequent() {
		// After the reset the gap becomes the full current time, so the next check passes.
		if (lastShowTime > Calendar.getInstance().getTimeInMillis()) {
			// The clock went backwards, reset the time
			lastShowTime = 0;
		}

		if (Calendar.getInstance().getTimeInMillis() - lastShowTime < 2000) {
			LogTool.e("ZAD:AdManager ->", "Request show ad too frequently, 2s interval.");
			return true;
		}
		
		return false;
	}
	
	public boolean isInterstitialEnabled(String slot) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "isInterstitialEnabled failed, mainActivity is null, should call init first.");
			return false;
		}

		return AdInterstitialManager.getInstance().isPlacementEnabled(slot);
	}
	
	public void setInterstitialEnabled(String slot, boolean enabled) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "setInterstitialEnabled failed, mainActivity is null, should call init first.");
			return;
		}
		
		AdInterstitialManager.getInstance().setPlacementEnabled(slot, enabled);
	}

	public boolean isRewardedVideoEnabled(String slot) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "isRewardedVideoEnabled failed, mainActivity is null, should call init first.");
			return false;
		}

		return AdRewardedVideoManager.getInstance().isPlacementEnabled(slot);
	}
	
	public void setRewardedVideoEnabled(String slot, boolean enabled) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "setRewardedVideoEnabled failed, mainActivity is null, should call init first.");
			return;
		}
		AdRewardedVideoManager.getInstance().setPlacementEnabled(slot, enabled);
	}

	/**
	 * Ad types other than the three named ones always report true.
	 */
	public boolean isAdTypeEnabled(String adType) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "isAdTypeEnabled failed, mainActivity is null, should call init first.");
			return false;
		}
		
		if ("interstitial".equals(adType)) {
			return AdInterstitialManager.getInstance().isEnabled();
		}
		
		if ("rewardedVideo".equals(adType)) {
			return AdRewardedVideoManager.getInstance().isEnabled();
		}
		
		if ("banner".equals(adType)) {
			return AdBannerManager.getInstance().isEnabled();
		}
		
		return true;
	}
	
	/**
	 * Any call with enabled true calls partnerManager.init again, even when adType matches none of
	 * the three names.
	 */
	public void setAdTypeEnabled(String adType, boolean enabled) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "setAdTypeEnabled failed, mainActivity is null, should call init first.");
			return;
		}
		if ("interstitial".equals(adType)) {
			AdInterstitialManager.getInstance().setEnabled(enabled);
		} else if ("rewardedVideo".equals(adType)) {
			AdRewardedVideoManager.getInstance().setEnabled(enabled);
		} else if ("banner".equals(adType)) {
			AdBannerManager.getInstance().setEnabled(enabled);
		}
		
		if (enabled) {
			partnerManager.init(mainActivity,customizer);
		}
	}
	
	public void addInterstitialListener(AdListener listener) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "addInterstitialListener failed, mainActivity is null, should call init first.");
			return;
		}

		AdInterstitialManager.getInstance().addAdListener(listener);
	}
	
	/**
	 * Not guarded by init, unlike the matching add method.
	 */
	public void removeInterstitialListener(AdListener listener) {
		AdInterstitialManager.getInstance().removeAdListener(listener);
	}
	
	public void addRewardedVideoListener(AdListener listener) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "addRewardedVideoListener failed, mainActivity is null, should call init first.");
			return;
		}
		AdRewardedVideoManager.getInstance().addAdListener(listener);
	}
	
	public void removeRewardedVideoListener(AdListener listener) {
		AdRewardedVideoManager.getInstance().removeAdListener(listener);
	}
	
	public void addBannerListener(AdBannerListener listener) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "addBannerListener failed, mainActivity is null, should call init first.");
			return;
		}

		AdBannerManager.getInstance().addAdBannerListener(listener);
	}
	
	public void removeBannerListener(AdBannerListener listener) {
		AdBannerManager.getInstance().removeAdBannerListener(listener);
	}
	
	/**
	 * lastShowTime is updated before the show is posted, whether or not the show succeeds. A
	 * rejected call sends a "rewardedVideo_show" event with result false and leaves lastShowTime
	 * unchanged.
	 */
	public void showRewardedVideo(final String slot, final String customParams) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "showRewardedVideo failed, mainActivity is null, should call init first.");
			return;
		}
		
		if (isShowTooFrequent()) {
			LogTool.e("ZAD:AdManager ->", "showRewardedVideo failed, this function is called over frequent, try again later.");
			new BiEvent("rewardedVideo_show").put("result", false).put("slot", slot).send();
			return;
		}
		
		lastShowTime = Calendar.getInstance().getTimeInMillis();
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdRewardedVideoManager.getInstance().show(slot, customParams);
			}
		});
	}
	
	/**
	 * Uses the same lastShowTime as showRewardedVideo. An interstitial shown within 2 seconds of a
	 * rewarded video is rejected, and the reverse also holds.
	 */
	public void showInterstitial(final String slot, final String customParams) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "showInterstitial failed, mainActivity is null, should call init first.");
			return;
		}
		
		if (isShowTooFrequent()) {
			LogTool.e("ZAD:AdManager ->", "showInterstitial failed, this function is called over frequent, try again later.");
			new BiEvent("interstitial_show").put("result", false).put("slot", slot).send();
			return;
		}
		
		lastShowTime = Calendar.getInstance().getTimeInMillis();
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdInterstitialManager.getInstance().show(slot, customParams);
			}
		});
	}


	public float getBannerHeight() {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "getBannerHeight failed, mainActivity is null, should call init first.");
			return 0;
		}

		return AdBannerManager.getInstance().getBannerHeight();
	}
	
	public float getBannerHeightInPixels() {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "getBannerHeightInPixels failed, mainActivity is null, should call init first.");
			return 0;
		}

		return AdBannerManager.getInstance().getBannerHeightInPixels();
	}

	/**
	 * Defaults to position 0 and a null activity; AdBannerManager decides what those mean.
	 */
	public void showBanner() {
		showBanner(0, null);
	}

	public void showBanner(final int position) {
		showBanner(position, null);
	}
	
	public void showBanner(final int position, final Activity activity) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "showBanner failed, mainActivity is null, should call init first");
			return;
		}

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Enables the banner type on every call, which also calls partnerManager.init each
				// time a banner is shown.
				setAdTypeEnabled("banner", true);
				AdBannerManager.getInstance().showBanner(position, activity);
			}
		});
	}
	
	public void hideBanner() {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "hideBanner failed, mainActivity is null, should call init first");
			return;
		}

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdBannerManager.getInstance().hideBanner();
			}
		});
	}
	
	/**
	 * Not guarded by init; it asks the banner manager directly.
	 */
	public boolean isBannerShown() {
		return AdBannerManager.getInstance().isShown();
	}
	
	public boolean isBannerShowing() {
		return AdBannerManager.getInstance().isShowing();
	}
	
	public boolean hasInterstitial(String slot) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "hasInterstitial failed, mainActivity is null, should call init first.");
			return false;
		}

		return AdInterstitialManager.getInstance().hasAd(slot);
	}
	
	public boolean hasRewardedVideo(String slot) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "hasRewardedVideo failed, mainActivity is null, should call init first.");
			return false;
		}

		return AdRewardedVideoManager.getInstance().hasAd(slot);
	}
	
	public boolean isShowing() {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "isShowing failed, mainActivity is null, should call init first.");
			return false;
		}

		return AdInterstitialManager.getInstance().isShowing() || AdRewardedVideoManager.getInstance().isShowing();
	}

	public void showCrossPromoteAd() {
		CrossPromoteManager.getInstance().showCrossPromoteAd();
	}

	/**
	 * Joins the info of the three ad managers and the cache limitation dump. Returns an empty
	 * string before init.
	 */
	public String getAdInfo() {
		if (mainActivity == null) {
			return "";
		}
		
		return AdInterstitialManager.getInstance().getAdInfo() + AdRewardedVideoManager.getInstance().getAdInfo() + AdBannerManager.getInstance().getAdInfo() + AdCacheLimitation.getInstance().dump();
	}
	
	public void showBlockPartner() {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "showBlockPartner failed, mainActivity is null, should call init first");
			return;
		}

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AdManager.getInstance().getActivity(), BlockPartnerActivity.class);
		    	AdManager.getInstance().getActivity().startActivity(intent);
			}
		});
	}
	
	public void showDebugView() {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "showDebugView failed, mainActivity is null, should call init first");
			return;
		}

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(AdManager.getInstance().getActivity(), ZenAdDebugActivity.class);
		    	AdManager.getInstance().getActivity().startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns true before init, where the other query methods here return false.
	 */
	public boolean isUserBirthdaySet() {
		if (null == mainActivity || !initialized){
			LogTool.e("ZAD:AdManager ->", "isUserBirthdaySet invalid return value, should call AdManager.init first.");
			return true;
		}
		
		return AdManager.getInstance().getPartnerManager().getAgePolicyManager().isUserBirthdaySet();
	}
	
	public void showUserBirthdaySelector(final boolean landscape) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "showUserBirthdaySelector failed, mainActivity is null, should call init first");
			return;
		}
		
		// Set on the calling thread before the selector Activity is posted to the UI thread.
		getPartnerManager().setNeedCheckGoogleAgePolicy(true);

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (landscape) {
					Intent intent = new Intent(AdManager.getInstance().getActivity(), UserBirthdaySelectorLandscapeActivity.class);
			    	AdManager.getInstance().getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(AdManager.getInstance().getActivity(), UserBirthdaySelectorPortraitActivity.class);
			    	AdManager.getInstance().getActivity().startActivity(intent);
				}
			}
		});
	}
	
	public void showUserBirthdaySelectorLite() {
		if (null == mainActivity){
			LogTool.e("ZAD:AdManager ->", "showUserBirthdaySelectorLite failed, mainActivity is null, should call init first.");
			return;
		}
		
		getPartnerManager().setNeedCheckGoogleAgePolicy(true);

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AdManager.getInstance().getActivity(), UserBirthdaySelectorLiteActivity.class);
		    	AdManager.getInstance().getActivity().startActivity(intent);
			}
		});
	}
	
	public void setNeedCheckGoogleAgePolicy(boolean need) {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "setNeedCheckGoogleAgePolicy failed, mainActivity is null, should call init first.");
			return;
		}
		
		getPartnerManager().setNeedCheckGoogleAgePolicy(need);
	}
	
	public void shareLog() {
		if (mainActivity == null) {
			LogTool.e("ZAD:AdManager ->", "share log failed, mainActivity is null, should call init first.");
			return;
		}
		
		LogTool.shareLog();
	}
	
	/**
	 * Null before init. The timer and the Activity-launch runnables read the Activity through this
	 * method.
	 */
	public Activity getActivity() {
		return mainActivity;
	}
}
