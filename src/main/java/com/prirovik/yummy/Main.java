/*
 * Main activity built on BaseMain. onCreate sets up PlatformController for "android" before the
 * base onCreate runs, then publishes the instance in the static app field. It supplies a payment
 * configuration with a single Google Play channel, reports itself as not Amazon, and passes every
 * activity result to the base class, the UMeng share SDK and handleOpenURL.
 */
package com.prirovik.yummy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norrolix.BaseMain;
import com.norrolix.platform.PlatformController;
import com.umeng.socialize.UMShareAPI;
import com.brilano.payment.ZenPaymentChannelConfigGooglePlay;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.tortanix.TortaNix;

public class Main extends BaseMain { 
	private static String TAG = "YummyCubes Activity";	
	public static Main app;
	
	/**
	 * app is assigned only after super.onCreate returns, so anything that reads Main.app during
	 * the base onCreate still sees the earlier value, which is null on first launch.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		PlatformController.initPlatformController(this, "android");		
		Log.d(TAG,"onCreate");
				        		                		               	        		
		super.onCreate(savedInstanceState);

		app = this;			
	}
	
	/**
	 * Also sets TortaNix's file provider authority to the package name as a side effect, then adds
	 * one Google Play channel marked as selected.
	 */
	@Override
	protected ZenPaymentChannelManagerConfig CreateZenPaymentChannelManagerConfig()
	{	    	
		ZenPaymentChannelManagerConfig paymentConfig = new ZenPaymentChannelManagerConfig();
		paymentConfig.enable = true;
		paymentConfig.context = this;
		TortaNix.setFileProviderAuthority(this.getPackageName());

		ZenPaymentChannelConfigGooglePlay googlePlayConfig = new ZenPaymentChannelConfigGooglePlay();
		googlePlayConfig.google_public_key = "";
    	googlePlayConfig.device_id = "";
		googlePlayConfig.selected = true;
		paymentConfig.AddChannelConfig(googlePlayConfig);

		return paymentConfig;
	}

	@Override
	public boolean isAmazon() {
		return false;
	}
	
	/**
	 * The base class handles the result first, then UMShareAPI, then handleOpenURL, which may
	 * receive a null data intent.
	 */
	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		handleOpenURL(data);
	}
}
