package com.velsavan.ad.model.po;

/**
 * One entry of Adunit.bidders in the config. No field of it is read, so Gson skips its content.
 */
public class AdBidder {
}
