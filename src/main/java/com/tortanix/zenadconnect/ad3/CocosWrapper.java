/*
 * Forwards ad events from AdManager to Cocos2d-x JavaScript. init stores the activity, starts
 * AdManager with a CNAdManagerCustomizer, sends the Adjust id now and again after 5 seconds, and
 * then registers listeners for interstitials, rewarded videos and banners. Each event builds a JS
 * snippet that calls a global onZenAd3... function if one is defined, or calls cc.log otherwise,
 * and runs it with Cocos2dxJavascriptJavaBridge.evalString on the GL thread. Open, open-failed and
 * banner-height events reach the GL thread through a short-lived new thread. Close events first
 * wait 300 ms on the UI thread.
 */
package com.tortanix.zenadconnect.ad3;

import android.app.Activity;
import android.os.Handler;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.cn.CNAdManagerCustomizer;
import com.velsavan.ad.common.LogTool;
import com.velsavan.wrapper.WrapperBase;
import com.brilano.tortanix.TortaNix;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CocosWrapper extends WrapperBase {
	private static final String TAG = "ZAD, CocosWrapper(CN)";
	
	/**
	 * Listeners are registered even when AdManager setup throws, because the catch only logs the
	 * error.
	 */
	public static void init(Activity app, boolean isProduction){
		LogTool.e(TAG, "CocosWrapper init AdManager, using CNAdManagerCustomizer");
		setGameActivity(app);
		
		try
		{
			AdManager.getInstance().init(app, isProduction, new CNAdManagerCustomizer());		
			
			// set Adjust id if exists
			String adid = TortaNix.getAdid();
			// The first Adjust id push is skipped when the id is null or empty.
			if(adid != null && !adid.isEmpty())
			{				
				AdManager.getInstance().setAdjustId(adid);
			}
			
			// set Adjust id again after a delay
			final Handler handler = new Handler();
			final Runnable r = new Runnable() {
				public void run() {
					// The delayed push does no null or empty check; it passes whatever getAdid
					// returns after 5 seconds.
					AdManager.getInstance().setAdjustId(TortaNix.getAdid());
				}
			};
			handler.postDelayed(r, 5000);
		}
		catch(Exception ex)
		{
			LogTool.e(TAG, "CocosWrapper init AdManager failed with error: " + ex.getMessage());
		}
		
		// add listeners
		HandleInterstitialAdListeners();
		HandleRewardedVideoAdListeners();
		HandleBannerListeners();
	}
	
	/**
	 * Backslashes, double quotes and line breaks are escaped, so the value fits inside a quoted
	 * "%s" JS literal. For example, {"a":1} becomes {\"a\":1}. Null becomes an empty string.
	 */
	private static String escapeForJsString(String params) {
		return params != null ? params.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") : "";
	}
	
	private static void HandleInterstitialAdListeners()
	{
		AdManager.getInstance().addInterstitialListener(new AdListener() {	
			@Override
			public void onAdOpened(String adName, String customParams) {
				final String finalAdName = adName;
				final String finalCustomParams = customParams;
				
				// The new thread only posts to the GL thread, where the JS actually runs.
				new Thread(new Runnable(){
					@Override
					public void run(){
						TortaNix.AsyncRunOnGLThread(new Runnable(){
							@Override
							public void run(){
								try
								{
									// adName is inserted unescaped.
									String escapedParams = escapeForJsString(finalCustomParams);
		
									// Both %s slots sit inside JS double quotes. For example,
									// adName "inter1" with null customParams produces
									// onZenAd3InterstitialAdOpened("inter1", "").
									String jsCode =
									"if (typeof onZenAd3InterstitialAdOpened === \"function\") onZenAd3InterstitialAdOpened(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3InterstitialAdOpened does not exist\");";
									
									// jsCode contains no other % signs, so String.format sees
									// exactly two placeholders. A null adName is formatted as the
									// text null.
									String code = String.format(jsCode, finalAdName, 
		    								escapedParams);							
									
									Cocos2dxJavascriptJavaBridge.evalString(code);
								}
								catch(Exception ex)
								{
									LogTool.e(TAG, "Exception in CocosWrapper onAdOpened: " + ex.toString());
								}
							}
						});
					}
				}).start();			
			}			
			
			@Override
			public void onAdOpenFailed(String adName, String customParams) {
				LogTool.e(TAG, "onAdOpenFailed from ad:" + adName);
				
				final String finalAdName = adName;
				final String finalCustomParams = customParams;
				
				new Thread(new Runnable(){
					@Override
					public void run(){
						TortaNix.AsyncRunOnGLThread(new Runnable(){
							@Override
							public void run(){
								try
								{
									String escapedParams = escapeForJsString(finalCustomParams);
		
									String jsCode =
									"if (typeof onZenAd3InterstitialAdOpenFailed === \"function\") onZenAd3InterstitialAdOpenFailed(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3InterstitialAdOpenFailed does not exist\");";
									
									String code = String.format(jsCode, finalAdName, 
		    								escapedParams);							
									
									Cocos2dxJavascriptJavaBridge.evalString(code);
								}
								catch(Exception ex)
								{
									LogTool.e(TAG, "Exception in CocosWrapper onAdOpenFailed: " + ex.toString());
								}
							}
						});
					}
				}).start();
			}
			
			@Override
			public void onAdClosed(String adName, String customParams, boolean isRewarded) {
				LogTool.e(TAG, "onAdClosed from ad:" + adName);
				
				final String finalAdName = adName;
				final String finalCustomParams = customParams;
				final boolean finalIsRewarded = isRewarded;
				
				// The close callback is delayed 300 ms on the UI thread before it hops to the GL
				// thread.
				TortaNix.AsyncRunOnUiThreadDelayed(new Runnable(){
					@Override
					public void run(){
						TortaNix.AsyncRunOnGLThread(new Runnable(){
							@Override
							public void run(){
								try
								{
									String escapedParams = escapeForJsString(finalCustomParams);
		
									// isRewarded goes in as an unquoted JS boolean literal, true
									// or false, not as a string.
									String jsCode =
									"if (typeof onZenAd3InterstitialAdClosed === \"function\") onZenAd3InterstitialAdClosed(\"%s\", \"%s\", %s); else cc.log(\"JS callback failed because onZenAd3InterstitialAdClosed does not exist\");";
									
									String code = String.format(jsCode, finalAdName, 
		    								escapedParams, finalIsRewarded ? "true":"false");							
									
									Cocos2dxJavascriptJavaBridge.evalString(code);
								}
								catch(Exception ex)
								{
									LogTool.e(TAG, "Exception in CocosWrapper onAdClosed: " + ex.toString());
								}								
							}
						});
					}					
				}, 300);
				
			}
		});
	}
	
	/**
	 * Same flow as the interstitial listener, but each event calls the separate
	 * onZenAd3RewardedVideo... JS handlers.
	 */
	private static void HandleRewardedVideoAdListeners(){
		AdManager.getInstance().addRewardedVideoListener(new AdListener() {	
			@Override
			public void onAdOpened(String adName, String customParams) {
				final String finalAdName = adName;
				final String finalCustomParams = customParams;
				
				new Thread(new Runnable(){
					@Override
					public void run(){
						TortaNix.AsyncRunOnGLThread(new Runnable(){
							@Override
							public void run(){
								try
								{
									String escapedParams = escapeForJsString(finalCustomParams);
		
									String jsCode =
									"if (typeof onZenAd3RewardedVideoAdOpened === \"function\") onZenAd3RewardedVideoAdOpened(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3RewardedVideoAdOpened does not exist\");";
									
									String code = String.format(jsCode, finalAdName, 
		    								escapedParams);							
									
									Cocos2dxJavascriptJavaBridge.evalString(code);
								}
								catch(Exception ex)
								{
									LogTool.e(TAG, "Exception in CocosWrapper RewardedVideo onAdOpened: " + ex.toString());
								}
							}
						});
					}
				}).start();			
				
			}			
			
			@Override
			public void onAdOpenFailed(String adName, String customParams) {
				LogTool.e(TAG, "onAdOpenFailed from ad:" + adName);
				
				final String finalAdName = adName;
				final String finalCustomParams = customParams;
				
				new Thread(new Runnable(){
					@Override
					public void run(){
						TortaNix.AsyncRunOnGLThread(new Runnable(){
							@Override
							public void run(){
								try
								{
									String escapedParams = escapeForJsString(finalCustomParams);
		
									String jsCode =
									"if (typeof onZenAd3RewardedVideoAdOpenFailed === \"function\") onZenAd3RewardedVideoAdOpenFailed(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3RewardedVideoAdOpenFailed does not exist\");";
									
									String code = String.format(jsCode, finalAdName, 
		    								escapedParams);							
									
									Cocos2dxJavascriptJavaBridge.evalString(code);
								}
								catch(Exception ex)
								{
									LogTool.e(TAG, "Exception in CocosWrapper RewardedVideo onAdOpenFailed: " + ex.toString());
								}
							}
						});
					}
				}).start();
			}
			
			@Override
			public void onAdClosed(String adName, String customParams, boolean isRewarded) {
				LogTool.e(TAG, "onAdClosed from ad:" + adName);
				
				final String finalAdName = adName;
				final String finalCustomParams = customParams;
				final boolean finalIsRewarded = isRewarded;
				
				TortaNix.AsyncRunOnUiThreadDelayed(new Runnable(){
					@Override
					public void run(){
						TortaNix.AsyncRunOnGLThread(new Runnable(){
							@Override
							public void run(){
								try
								{
									String escapedParams = escapeForJsString(finalCustomParams);
		
									String jsCode =
									"if (typeof onZenAd3RewardedVideoAdClosed === \"function\") onZenAd3RewardedVideoAdClosed(\"%s\", \"%s\", %s); else cc.log(\"JS callback failed because onZenAd3RewardedVideoAdClosed does not exist\");";
									
									String code = String.format(jsCode, finalAdName, 
		    								escapedParams, finalIsRewarded ? "true":"false");							
									
									Cocos2dxJavascriptJavaBridge.evalString(code);
								}
								catch(Exception ex)
								{
									LogTool.e(TAG, "Exception in CocosWrapper RewardedVideo onAdClosed: " + ex.toString());
								}								
							}
						});
					}					
				}, 300);
				
			}
		});
	}
	
	private static void HandleBannerListeners(){
		AdManager.getInstance().addBannerListener(new AdBannerListener() {	
			@Override
			public void onAdHeightChanged(int heightInPixels) {
				final int finalAdHeight = heightInPixels;
				
				new Thread(new Runnable(){
					@Override
					public void run(){
						TortaNix.AsyncRunOnGLThread(new Runnable(){
							@Override
							public void run(){
								try
								{
									// The height is placed inside quotes, so JS receives the
									// string "250" rather than the number 250.
									String jsCode =
									"if (typeof onZenAd3BannerAdHeightChanged === \"function\") onZenAd3BannerAdHeightChanged(\"%d\"); else cc.log(\"JS callback failed because onZenAd3BannerAdHeightChanged does not exist\");";									
									// %d formats the int height in pixels as plain decimal digits.
									String code = String.format(jsCode, finalAdHeight);							

									Cocos2dxJavascriptJavaBridge.evalString(code);
								}
								catch(Exception ex)
								{
									LogTool.e(TAG, "Exception in CocosWrapper Banner onAdHeightChanged: " + ex.toString());
								}
							}
						});
					}
				}).start();			
				
			}			
		});
	}

}
