/*
 * Wraps a single Partner as a message payload, set once in the constructor and read back through
 * getPartner.
 */
package com.velsavan.ad.message;

import com.velsavan.ad.model.bo.Partner;

public class PartnerIsReadyMessage {
    private Partner partner;

    public PartnerIsReadyMessage(Partner partner) {
        this.partner = partner;
    }

    public Partner getPartner() {
        return partner;
    }
}
