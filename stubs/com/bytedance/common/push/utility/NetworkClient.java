// Stands in for the push SDK's NetworkClient: its HTTP client, here on HttpURLConnection.
package com.bytedance.common.push.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;

public class NetworkClient {

    private static final NetworkClient DEFAULT = new NetworkClient();
    private static final int TIMEOUT_MS = 15000;

    /** scheme://host[:port] that replaces the host of every request; null sends requests where they name. */
    private static volatile String sHostOverride;

    public static NetworkClient getDefault() {
        return DEFAULT;
    }

    /**
     * Points every push request at another server, e.g. "http://localhost:8080" for the local push server.
     * The path and query of each url are kept. Null turns it off.
     */
    public static void setHostOverride(String baseUrl) {
        sHostOverride = baseUrl;
    }

    public String get(String url) throws IOException {
        return request(url, "GET", null, null);
    }

    /**
     * Posts the body as it is. The callers pass false for both flags (compression and the SDK's own
     * parameters), so the stand-in has neither.
     */
    public String post(String url, byte[] body, boolean compress, String contentType, boolean addParams)
            throws IOException {
        return request(url, "POST", body, contentType);
    }

    private static String request(String url, String method, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            return new String(result.toByteArray(), Charset.forName("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static String rewrite(String url) {
        String base = sHostOverride;
        if (base == null) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        return base + uri.getRawPath() + (query == null ? "" : "?" + query);
    }
}
