/*
 * Small blocking HTTP client that POSTs a JSON string and returns either the response text or the
 * status code. Every public method opens its own HttpURLConnection, writes the body through
 * setPostRequestContent and disconnects in finally, so calls share no connection state. Any
 * failure is logged and turned into a sentinel result: an empty string for the text variant and -1
 * for the status variants.
 */
package com.velsavan.core.network;

import com.velsavan.core.LogTool;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class SimpleHTTP {
    /**
     * Writes the body as UTF-8 and closes both the writer and the stream to complete it;
     * getOutputStream opens the connection itself, so the connect() calls that follow have no
     * further effect.
     */
    private static void setPostRequestContent(HttpURLConnection conn, String content) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(content);
        writer.flush();
        writer.close();
        os.close();
    }


    /**
     * @param json, the JSON in String format
     * @param reqUrl, the target request URL
     * @return the response plain text
     */
    public static String postJsonToUrl(String json, String reqUrl) {
        String response = "";
        HttpURLConnection conn = null;

        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Header
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Sent on every call of this method; the header-map overload sends it only if the
            // caller includes it.
            conn.setRequestProperty("platform", "android");

            // Write
            setPostRequestContent(conn, json);
            conn.connect();

            // Read
            InputStream is = conn.getInputStream();
            // Decodes with the platform default charset, reading one character at a time and
            // appending each to the string.
            InputStreamReader isr = new InputStreamReader(is);
            int data = isr.read();
            while (data != -1) {
                char current = (char) data;
                data = isr.read();
                response += current;
            }

            return response;

        } catch (Exception e) {
            LogTool.e("Http Error : ", e.getLocalizedMessage());
            response = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only after an exception, with the empty string, even when part of the text was
        // read. An error status makes getInputStream throw, so error bodies are never read.
        return response;
    }

    /**
     * Returns the HTTP status, or -1 if any step throws, for example on a malformed URL or a
     * refused connection; the response body is never read.
     */
    public static int postJsonToUrlWithResponseCode(String json, String reqUrl) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Header
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("platform", "android");

            // Write
            setPostRequestContent(conn, json);
            conn.connect();

            // getResponseCode waits for the server's reply, and an error status such as 500 is
            // returned rather than thrown.
            return conn.getResponseCode();
        } catch (Exception e) {
            LogTool.e("Http Error : ", e.getLocalizedMessage());
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static int postJsonToUrlWithResponseCode(Map<String, String> headers, String json, String reqUrl) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();

            // Header
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry: headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            // Write
            setPostRequestContent(conn, json);
            conn.connect();

            return conn.getResponseCode();
        } catch (Exception e) {
            LogTool.e("Http Error : ", e.getLocalizedMessage());
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
