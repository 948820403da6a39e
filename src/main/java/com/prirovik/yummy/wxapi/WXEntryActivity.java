/*
 * Empty subclass; all behavior comes from WXCallbackActivity.
 */
package com.prirovik.yummy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
