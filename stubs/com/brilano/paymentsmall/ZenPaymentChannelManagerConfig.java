// Stand-in for the platform SDK's payment settings (com.brilano.paymentsmall.ZenPaymentChannelManagerConfig).
package com.brilano.paymentsmall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ZenPaymentChannelManagerConfig {
    public boolean enable;
    public Context context;
    public final List<ZenPaymentChannelConfig> channelConfigs = new ArrayList<>();

    public void AddChannelConfig(ZenPaymentChannelConfig config) {
        channelConfigs.add(config);
    }
}
