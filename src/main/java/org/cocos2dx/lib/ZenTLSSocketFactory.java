/*
 * Builds an HttpClient SSL socket factory on the platform's default SSL context and enables TLSv1,
 * TLSv1.1 and TLSv1.2 on each socket it prepares. The create method picks the hostname verifier by
 * API level, using the logging verifier from ZenTLSHostnameVerifier below API 23.
 */
package org.cocos2dx.lib;

import android.os.Build;

import cz.msebera.android.httpclient.conn.ssl.SSLContexts;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier;

import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * TLS 1.2 联网管理器
 */
class ZenTLSSocketFactory extends SSLSocketFactory {
    private static final String[] SUPPORTED_PROTOCOLS = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};

    public ZenTLSSocketFactory(final SSLContext sslContext,
                               final X509HostnameVerifier hostnameVerifier) {
        super(sslContext, hostnameVerifier);
    }

    /**
     * Called by the library for each socket it creates, replacing the protocol set the context
     * would otherwise enable.
     */
    @Override
    protected void prepareSocket(SSLSocket socket) throws IOException {
        // 启用 TLS 1.0、1.1、1.2 协议
        socket.setEnabledProtocols(SUPPORTED_PROTOCOLS);
    }

    /**
     * 自动创建
     */
    public static ZenTLSSocketFactory create() {
        // API 23 and above keep the library's browser-compatible verifier; both choices apply the
        // same lenient wildcard rule.
        X509HostnameVerifier hostnameVerifier = BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // API 23 以下使用兼容验证器
            hostnameVerifier = ZenTLSHostnameVerifier.INSTANCE;
        }

        return new ZenTLSSocketFactory(
                SSLContexts.createDefault(),
                hostnameVerifier
        );
    }
}
