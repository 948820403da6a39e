/*
 * Tests the config service's version rule: it sends the usual config request with a fixed test
 * device model and the target partner's partnerVersions entry set to 5.4.1, below the 5.5.0 in the
 * rule's name. It passes only if that partner comes back marked banned, and the loader callback
 * reports the outcome through notifyFinished.
 */
package com.velsavan.ad.ui.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.ConfigLoader;
import com.velsavan.ad.ui.base.AdTest;

public class FacebookBanRule extends AdTest {

    @Override
    public void execute() {
        notifyStarted("facebook < 5.5.0 disable rule");

        ConfigLoader loader = new ConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());

        ConfigLoader.ConfigRequest builder = new ConfigLoader.ConfigRequest(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());


        JsonObject elements = builder.build();
        elements.addProperty("deviceModel", "testrule-3-device");
        // Assumes build() puts a partnerVersions object in the request; if it is missing or not an
        // object, this line throws outside the try, before any request is sent.
        elements.get("partnerVersions").getAsJsonObject().addProperty("facebook", "5.4.1");


        loader.loadConfig(elements, new ConfigLoader.ConfigCallback() {
            @Override
            public void onResult(final JsonObject config, boolean result, String error) {
                try {
                    final JsonArray partners = config.getAsJsonArray("partners");
                    // Stops at the first decisive entry, so once the target has matched, a later
                    // unexpectedly banned partner goes unseen.
                    for (int i = 0; i < partners.size(); ++i) {
                        JsonObject partner = partners.get(i).getAsJsonObject();
                        final String name = partner.get("name").getAsString();
                        if ("facebook".equals(name)) {
                            if (partner.has("banned") && partner.get("banned").getAsBoolean()) {
                                notifyFinished("facebook < 5.5.0 disable rule", true, "Facebook is banned");
                                return;
                            }
                        } else {
                            // Any other partner carrying a banned key fails the test, whatever its
                            // value.
                            if (partner.has("banned")) {
                                notifyFinished("facebook < 5.5.0 disable rule", false, String.format("Unexpected partner %s is banned, expecting only facebook banned", partner.get("name").getAsString()));
                                return;
                            }
                        }
                    }

                    // Covers the target being missing, lacking a banned key, or marked false.
                    notifyFinished("facebook < 5.5.0 disable rule", false, "No facebook banned");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFinished("facebook < 5.5.0 disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }
}
