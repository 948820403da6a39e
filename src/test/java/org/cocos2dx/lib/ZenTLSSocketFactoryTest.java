/*
 * Tests the downloader's TLS pieces against the localhost.p12 test certificate. The first test
 * sets JVM-wide trust-store properties to that same file, so the factory's default context trusts
 * the self-signed certificate. It then starts a one-shot TLS server on loopback and connects to it
 * through ZenTLSSocketFactory. It checks that TLSv1.3 is not enabled, that TLSv1.2 is negotiated
 * and that the server's single byte arrives. The second test checks that the hostname verifier
 * accepts "localhost" for that certificate and throws SSLException for another host.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class ZenTLSSocketFactoryTest {
    /**
     * Opens the PKCS12 file and initialises the key manager; it must also equal the
     * trustStorePassword property set below.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static KeyStore localhostKeys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Read from the test resources beside this class; the second test takes the certificate
        // stored under the alias "localhost".
        try (InputStream in = ZenTLSSocketFactoryTest.class.getResourceAsStream("localhost.p12")) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    @Test
    public void downloaderSocketsSpeakTls12ToALocalServer() throws Exception {
        // The factory's default context trusts the system trust store: here the self-signed
        // localhost certificate, read by the JDK's trust manager (Conscrypt's starts empty).
        Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
        // The same file serves as the server's key store and the client's trust store. These
        // properties are process-wide and stay set after the test.
        File trust = new File(getClass().getResource("localhost.p12").toURI());
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        KeyStore keys = localhostKeys();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; the server asks for no client
        // certificate.
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port; the backlog of 1 and the loopback address suffice for the
        // single client.
        final SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Accepts one connection, writes the byte 42 and closes it. Errors are swallowed, so a
        // failed handshake shows up as a client-side failure.
        Thread serving = new Thread(() -> {
            try (Socket client = server.accept()) {
                client.getOutputStream().write(42);
            } catch (Exception ignored) {
            }
        });
        serving.start();
        ZenTLSSocketFactory factory = ZenTLSSocketFactory.create();
        HttpContext context = new BasicHttpContext();
        int port = server.getLocalPort();
        Socket plain = factory.createSocket(context);
        // A stalled read fails after 5 seconds instead of hanging the test.
        plain.setSoTimeout(5000);
        // The HttpHost names "localhost", the name the certificate carries, while the socket
        // address is the loopback address itself.
        SSLSocket socket = (SSLSocket) factory.connectSocket(5000, plain,
                new HttpHost("localhost", port, "https"),
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), null, context);
        try {
            // Only TLSv1 to 1.2 are enabled (Conscrypt here drops 1.0 and 1.1), so the server's
            // TLSv1.3 is not used.
            assertFalse(Arrays.asList(socket.getEnabledProtocols()).contains("TLSv1.3"));
            // getSession completes the handshake if it has not happened yet, so this checks the
            // version actually negotiated.
            assertEquals("TLSv1.2", socket.getSession().getProtocol());
            assertEquals(42, socket.getInputStream().read());
        } finally {
            socket.close();
            server.close();
        }
        // The join timeout keeps a stuck server thread from hanging the run.
        serving.join(5000);
    }

    @Test
    public void hostnameVerifierAcceptsOnlyTheCertificatesHost() throws Exception {
        X509Certificate cert = (X509Certificate) localhostKeys().getCertificate("localhost");
        // Returns normally for the matching host; a mismatch is reported by throwing SSLException.
        ZenTLSHostnameVerifier.INSTANCE.verify("localhost", cert);
        try {
            ZenTLSHostnameVerifier.INSTANCE.verify("example.org", cert);
            // Reached only if verify did not throw for the foreign host.
            fail("another host must be refused");
        } catch (SSLException expected) {
        }
    }
}
