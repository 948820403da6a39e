/*
 * Smoke test for config loading: it sends the request exactly as the builder produces it, with no
 * test overrides, and passes when the loader reports success and the response holds a partners
 * key.
 */
package com.velsavan.ad.ui.rules;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.ConfigLoader;
import com.velsavan.ad.ui.base.AdTest;

public class NormalConfigRule extends AdTest {

    @Override
    public void execute() {
        notifyStarted("normal config test");

        ConfigLoader loader = new ConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());
        ConfigLoader.ConfigRequest builder = new ConfigLoader.ConfigRequest(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());

        loader.loadConfig(builder.build(), new ConfigLoader.ConfigCallback() {
            @Override
            public void onResult(JsonObject config, boolean result, String error) {
                // A pass always reports an empty message; config is null-checked before has(), so
                // a failed load cannot throw here.
                notifyFinished("normal config test", result && config != null && config.has("partners"), "");
            }
        });
    }
}
