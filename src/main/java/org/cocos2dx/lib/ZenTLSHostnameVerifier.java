/*
 * Supplies a TLS hostname verifier that checks names with lenient wildcard matching and logs any
 * mismatch before rethrowing it. One shared instance is built when the class loads. On devices
 * below API 23, its constructor also checks whether the default SSL context's protocol list
 * includes TLSv1.2.
 */
package org.cocos2dx.lib;

import android.os.Build;
import android.util.Log;

import cz.msebera.android.httpclient.conn.ssl.AbstractVerifier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

/**
 * TLS 1.2 联网验证器
 */
class ZenTLSHostnameVerifier extends AbstractVerifier {
    /**
     * Shared instance that ZenTLSSocketFactory.create uses on devices below API 23.
     */
    public final static ZenTLSHostnameVerifier INSTANCE = new ZenTLSHostnameVerifier();

    // 默认支持 TLS 1.2
    private boolean supportTLSv12 = true;

    public ZenTLSHostnameVerifier() {
        // API 23 以下需要检查默认协议列表
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 判断是否支持
            try {
                SSLContext ctx = SSLContext.getDefault();
                SSLParameters parameters = ctx.getDefaultSSLParameters();
                String[] protocols = parameters.getProtocols();
                // Reset to false so that a protocol list without TLSv1.2, or a null list, leaves
                // it false; if getDefault or getProtocols throws first, the flag keeps its default
                // of true.
                supportTLSv12 = false;
                if (protocols != null) {
                    for (int i = 0; i < protocols.length; i++) {
                        if ("TLSv1.2".equals(protocols[i])) {
                            supportTLSv12 = true;
                        }
                    }
                }

            } catch (Exception exception) {
                Log.d("Cocos2dxDownloader", exception.toString());
            }
        }
    }

    @Override
    public final void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        // 采用浏览器兼容验证方式
        try {
            // Passing false selects the browser-compatible rule, so a certificate name such as
            // *.a.com also accepts deeper hosts like x.y.a.com.
            verify(host, cns, subjectAlts, false);

        } catch (SSLException exception) {
            Log.d("Cocos2dxDownloader", exception.toString());
            // Rethrown after logging so that a name mismatch still fails the connection.
            throw exception;
        }
    }

    @Override
    public final String toString() {
        return "ZEN_TLS_COMPATIBLE";
    }
}
