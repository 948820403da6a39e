// Stand-in for the platform SDK's payment channel settings (com.brilano.paymentsmall.ZenPaymentChannelConfig).
package com.brilano.paymentsmall;

public class ZenPaymentChannelConfig {
    public boolean selected;
}
