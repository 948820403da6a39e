/*
 * Per-build app settings: a store platform fixed by the constructor, plus public fields for
 * payment support, the store public key, event tokens and notification resource ids.
 */
package com.norrolix;

import java.util.HashMap;

public class AppConfig {
  public enum Platform {
    GOOGLE_PLAY,
    AMAZON
  }

  protected Platform mPlatform;
  public Platform getPlatform() {
    return mPlatform;
  }


  public int appNameResId;
  /**
   * BaseMain.onCreate reads this to decide whether payment channels are registered.
   */
  public boolean supportPayment = true;

  public String androidPublicKey = "";

  public HashMap adjustEventToken = new HashMap();

  public int notificationIconId;
  public int notificationTitleId;
  public int notificationContentId;

  public int notificationRemoteViewId;
  public int notificationRewardIconId;
  public int notificationRewardPlayId;
  public int notificationRewardHintId;
  public int notificationRewardGiftId;


  public AppConfig(Platform platform) {
    mPlatform = platform;
  }
}
