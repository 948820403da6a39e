// Stand-in for the platform SDK's Google Play billing channel settings (com.brilano.payment.ZenPaymentChannelConfigGooglePlay).
package com.brilano.payment;

import com.brilano.paymentsmall.ZenPaymentChannelConfig;

public class ZenPaymentChannelConfigGooglePlay extends ZenPaymentChannelConfig {
    public String google_public_key;
    public String device_id;
}
