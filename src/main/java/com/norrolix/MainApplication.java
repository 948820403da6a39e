/*
 * Process-wide Application that, on creation, initializes the AppLog analytics SDK with its log
 * output switched off; any exception during setup is logged through LogTool, and startup
 * continues.
 */
package com.norrolix;

import androidx.multidex.MultiDexApplication;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.velsavan.core.LogTool;

public class MainApplication extends MultiDexApplication {

  @Override
  public void onCreate() {
    super.onCreate();

    initByteDanceAppLog();
  }

  private void initByteDanceAppLog() {
    try {
      final InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "jrtt");
      config.setUriConfig(0);
      config.setEnablePlay(true);
      AppLog.setEnableLog(false);
      AppLog.init(this, config);
      LogTool.e("Init ByteDance AppLog succeed.");
    } catch (Exception e) {
      LogTool.e("Init ByteDance AppLog error : " + e.getLocalizedMessage());
    }
  }
}
