// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng share SDK (not
// served): the screen WeChat opens to hand back a result. The stand-in's shares never go through
// WeChat, so it logs the intent it was opened with and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.log("WeChat callback opened with " + getIntent());
        finish();
    }
}
