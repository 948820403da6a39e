/*
 * Initializes the Mintegral SDK from the partner's appId and appKey, after checking that both are
 * present. The init call is posted to the activity's UI thread, and the listener is notified there
 * once init returns. The SDK version is read from the string resource MSDK_VERSION rather than
 * from the SDK.
 */
package com.velsavan.ad.adapter.mintegralcn;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;

import java.util.Map;

public class MIntegralPartner extends Partner {

    public MIntegralPartner(AdPartner adPartner) {
        super(adPartner);
    }

    @Override
    public String getSDKVersion() {
        return AdManager.getInstance().getActivity().getString(R.string.MSDK_VERSION);
    }

    @Override
    protected boolean initialize(final AdPartner partner, final OnInitializeListener listener) {
        // A missing partner, appId or appKey fails fast with false, and the listener is never
        // called.
        if (partner == null || partner.appId == null || partner.appKey == null) {
            LogTool.e("ZAD:", "MIntegralPartner, invalid mintegral partner config.");
            return false;

        }
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise. In the posted case, initialize returns true before the SDK is initialized.
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                Map<String, String> preloadMap = sdk.getMTGConfigurationMap(partner.appId, partner.appKey);
                // Initialized against the Application, with the map the SDK builds from the id and
                // key.
                sdk.init(preloadMap, AdManager.getInstance().getActivity().getApplication());

                if (listener != null) {
                    listener.onInitialized(true);
                }
            }
        });
        return true;
    }


}
