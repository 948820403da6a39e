// Stands in for the push SDK's PushConfigManager: holds the push configuration the app set.
package com.ss.android.pushmanager.app;

import java.util.Map;

public class PushConfigManager {

    private static volatile Configuration sConfiguration;

    public static void setConfiguration(Configuration configuration) {
        sConfiguration = configuration;
    }

    /** The configuration the app set, or null before push is configured. */
    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static class Configuration {

        private final Map<String, String> commonParams;

        /** @param commonParams the parameters added to every push request's url */
        public Configuration(Map<String, String> commonParams) {
            this.commonParams = commonParams;
        }

        public Map<String, String> getCommonParams() {
            return commonParams;
        }
    }
}
