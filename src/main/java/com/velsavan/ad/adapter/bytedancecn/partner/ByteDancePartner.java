/*
 * Initializes the ByteDance ad SDK from the partner's app id and the host app's label, then
 * reports success to the listener at once. Debug logging is turned on outside production, as
 * decided by AdManager.isProduction. The SDK is initialized on the caller's thread, and
 * permissions are requested right after. getSDKVersion reads the version from the SDK's manager.
 */
package com.velsavan.ad.adapter.bytedancecn.partner;

import android.content.pm.ApplicationInfo;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;

public class ByteDancePartner extends Partner {

    public ByteDancePartner(AdPartner adPartner) {
        super(adPartner);
    }

    @Override
    public String getSDKVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    private static String getApplicationName() {
        ApplicationInfo applicationInfo = AdManager.getInstance().getActivity().getApplicationInfo();
        int             stringId        = applicationInfo.labelRes;
        // A labelRes of 0 means the label is stored as a literal string, so nonLocalizedLabel is
        // used; otherwise the resource id is resolved through the activity.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : AdManager.getInstance().getActivity().getString(stringId);
    }

    @Override
    protected boolean initialize(AdPartner partner, OnInitializeListener listener) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(partner.appId)     //appid
                .useTextureView(true)                 //使用TextureView播放视频
                .appName(getApplicationName())                   //appName
                .titleBarTheme(1)                   //落地页主题
                .allowShowNotify(true)                   //是否允许sdk展示通知栏提示
                .debug(AdManager.isProduction() ? false : true)                   //非生产环境打开调试日志
                .directDownloadNetworkType(4, 3)                   //允许直接下载的网络环境设置
                .supportMultiProcess(false)                  //是否支持多进程
                .build();

        // The listener is told true right after this call, without waiting on any result from the
        // SDK.
        TTAdSdk.init(AdManager.getInstance().getActivity(), config);
        //申请部分权限
        TTAdSdk.getAdManager().requestPermissionIfNecessary(AdManager.getInstance().getActivity());

        // A null listener is allowed; initialize returns true either way.
        if (listener != null) {
            listener.onInitialized(true);
        }
        return true;
    }

}
