/*
 * Tests a config-service rule: it sends the usual config request with a fixed test device model
 * and passes only if the returned partner list marks the target partner as banned. The outcome is
 * reported once, from the loader callback, through notifyFinished.
 */
package com.velsavan.ad.ui.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.ConfigLoader;
import com.velsavan.ad.ui.base.AdTest;

public class AdmobBanRule extends AdTest {
    @Override
    public void execute() {
        notifyStarted("admob disable rule");

        ConfigLoader loader = new ConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());

        ConfigLoader.ConfigRequest builder = new ConfigLoader.ConfigRequest(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());

        JsonObject elements = builder.build();
        // addProperty replaces any deviceModel the builder put in, so the server always receives
        // this fixed test value.
        elements.addProperty("deviceModel", "testrule-1-device");

        loader.loadConfig(elements, new ConfigLoader.ConfigCallback() {
            @Override
            public void onResult(JsonObject config, boolean result, String error) {

                try {
                    final JsonArray partners = config.getAsJsonArray("partners");
                    // Scans in order and stops at the first decisive entry: with partners [target
                    // banned:true, other banned:true] the test passes before the second entry is
                    // read.
                    for (int i = 0; i < partners.size(); ++i) {
                        JsonObject partner = partners.get(i).getAsJsonObject();
                        final String name = partner.get("name").getAsString();
                        if ("admob".equals(name)) {
                            if (partner.has("banned") && partner.get("banned").getAsBoolean()) {
                                notifyFinished("admob disable rule", true, "admob is banned");
                                return;
                            }
                        } else {
                            // For any other partner, the mere presence of a banned key fails the
                            // test, even when its value is false.
                            if (partner.has("banned")) {
                                notifyFinished("admob disable rule", false, String.format("Unexpected partner %s is banned", partner.get("name").getAsString()));
                                return;
                            }
                        }
                    }

                    // Reached when the target is absent, has no banned key, or has banned set to
                    // false.
                    notifyFinished("admob disable rule", false, String.format("admob is not banned"));
                } catch (Exception e) {
                    notifyFinished("admob disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }
}
