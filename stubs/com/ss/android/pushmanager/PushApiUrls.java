// Stands in for the push SDK's PushApiUrls: the urls of the push server's api.
package com.ss.android.pushmanager;

public class PushApiUrls {

    /** The push server's host. NetworkClient.setHostOverride points requests to another one. */
    private static final String HOST = "https://api.example";

    public static String getUrl(String path) {
        return HOST + path;
    }
}
