/*
 * Callback pair that SocialManager calls when a share succeeds or fails.
 */
package com.velsavan.social.cn;

/**
 * 分享监听回调接口。
 * 
 */
public interface SocialShareListener {

    public void shareSuccessCallback();

    public void shareFailedCallback();
}
