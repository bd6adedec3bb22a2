/*
 * Supplies TLS sockets whose trust decisions depend on which BD-J application is calling. Every
 * public socket and cipher-suite call asks getSSLSocketFactory for a delegate. The delegate reads
 * the current AppID and builds a new SSLContext only when that id differs from the cached one. The
 * context's trust managers come from createTrustManagers. When TlsAppCertFactory reports
 * certificate files for the app, they use a key store of that app's accepted certificates;
 * otherwise they use the platform default trust store. The cached factory and app id are shared by
 * all callers, so the getter is synchronized.
 */
package com.philips.bluray.security.ssl;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.dvb.application.AppID;

public class BDJSSLSocketFactory extends SSLSocketFactory {
    /**
     * Delegate built for cachedAppId; it is replaced whenever a call arrives from a different
     * application.
     */
    private SSLSocketFactory cachedSslSf = null;
    private AppID cachedAppId = null;
    private final static String ENTNAME = BDJSSLSocketFactory.class.getName();

    /**
     * Builds an in-memory store with one trusted certificate entry per certificate
     * TlsAppCertFactory accepts, aliased cert_0, cert_1 and so on in array order. Loading with a
     * null stream creates the empty store, which must happen before setCertificateEntry is
     * allowed. Load errors are only logged, and a failing entry is logged and skipped so the
     * remaining ones are still added.
     */
    private static KeyStore createKeyStore(AppID appId) {
        KeyStore ks = null;
        Exception ex = null;
        try {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
        } catch (IOException e) {
            ex = e;
        } catch (KeyStoreException e) {
            ex = e;
        } catch (NoSuchAlgorithmException e) {
            ex = e;
        } catch (CertificateException e) {
            ex = e;
        }
        if (ex != null) {
            Log.warning(ENTNAME, "KeyStore not complete ex=" + ex);
        }
        X509Certificate[] trustedCerts = TlsAppCertFactory.getTrustedCertificates(appId);

        for (int i = 0; i < trustedCerts.length; i++) {
            try {
                ks.setCertificateEntry("cert_" + i, trustedCerts[i]);
                Log.debug(ENTNAME, "ks.setCertificateEntry(cert_" + i + ", cert = " + trustedCerts[i]);
            } catch (KeyStoreException e) {
                Log.warning(ENTNAME, "trustedCert=" + trustedCerts[i] + " could not be created or added" + e);
            }
        }
        return ks;
    }

    private static TrustManager[] createTrustManagers(AppID appId) throws NoSuchAlgorithmException, KeyStoreException {

        // The certificate-path check reads the file system, so it runs inside doPrivileged with
        // this class's permissions rather than those of the calling application.
        boolean hasCerts = ((Boolean) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return (TlsAppCertFactory.hasCertPaths(appId) ? Boolean.TRUE : Boolean.FALSE);
            }
        })).booleanValue();

        if (hasCerts) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialise the TMF with a keystore holding the app's trusted certificates
            tmf.init(createKeyStore(appId));
            return tmf.getTrustManagers();

        } else {
            Log.warning(ENTNAME, "No TLS cert-paths found. Using platform default trust store, for app=" + appId);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory fall back to the platform's default trusted
            // certificates.
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        }
    }

    /**
     * No key managers are passed to init, so the client presents no certificate, and a null
     * SecureRandom lets the provider pick its default. Security exceptions are caught and logged,
     * and the context is returned even when init did not complete.
     */
    private SSLContext getSslContext(AppID appId) {
        SSLContext sslContext = null;
        GeneralSecurityException ex = null;
        TrustManager[] trustManagers;

        Log.info(ENTNAME, "Creating Context for app = " + appId);

        try {
            sslContext = SSLContext.getInstance("TLS");
            trustManagers = createTrustManagers(appId);
            sslContext.init(null, trustManagers, null); // Use keystore in trustManager
            Log.info(ENTNAME, "Context Initialised for app = " + appId);
            Log.info(ENTNAME, "Num trustmanager = " + trustManagers.length);
            // The following lines cast the first trust manager to X509TrustManager and log how
            // many issuers it accepts, which shows the certificates loaded for this app.
            Log.info(ENTNAME, "trustManagers[0] = " + trustManagers[0]);
            X509Certificate[] certs = ((X509TrustManager)trustManagers[0]).getAcceptedIssuers();
            Log.info(ENTNAME, "tm[0].getAcceptedIssers().length = " + certs.length);
            if (certs.length > 0) {
                Log.info(ENTNAME, "tm[0].getAcceptedIssers().[0] = " + certs[0]);
            }
        } catch (NoSuchAlgorithmException e) {
            ex = e;
        } catch (KeyManagementException e) {
            ex = e;
        } catch (KeyStoreException e) {
            ex = e;
        }
        if (ex != null || sslContext == null) {
            Log.warning(ENTNAME, "context not initialised=" + sslContext + " exception:" + ex + " for app = "
                    + appId);
        }
        return sslContext;

    }

    /**
     * The id comes from AppInfo.getAppId and is compared with !=, that is by reference. The
     * context is therefore rebuilt whenever a different AppID object arrives, even one with equal
     * ids. Synchronization keeps the cached factory and its app id consistent when threads of
     * different applications call at once.
     */
    private final synchronized SSLSocketFactory getSSLSocketFactory() {
        SSLContext sslc = null;
        AppID appId = AppInfo.getAppId();

        Log.info(ENTNAME, "getSSLSocketFactory called for app:" + appId);

        if (cachedSslSf == null || appId != cachedAppId) {
            sslc = getSslContext(appId);
            cachedSslSf = sslc.getSocketFactory();
            cachedAppId = appId;
        }

        if (cachedSslSf != null) {
            Log.info(ENTNAME, "sslSF = " + cachedSslSf);
        } else {
            Log.warning(ENTNAME, "sslSF = " + cachedSslSf);
        }

        return cachedSslSf;
    }

    public BDJSSLSocketFactory() {
        Log.info(ENTNAME, "Creating BDJSSLSocketFactory");
    }

    // All calls below are forwarded to the SSLSocketFactory of the current application.

    public Socket createSocket() throws IOException {
        // The delegate is fetched on every call, so each socket gets the trust settings of the
        // application that is current when it is created.
        Log.info(ENTNAME, "CreateSocket()");
        return getSSLSocketFactory().createSocket();
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Log.info(ENTNAME, "CreateSocket(String host=" + host + ", int port=" + port + ")");
        return getSSLSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        Log.info(ENTNAME, "CreateSocket(InetAddress host=" + host + ", int port=" + port + ")");
        return getSSLSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        Log.info(ENTNAME, "CreateSocket(String host=" + host + ", int port=" + port + ", InetAddress localHost ="
                + localHost + ", int localPort=" + localPort + ")");
        return getSSLSocketFactory().createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localaddr, int localport) throws IOException {
        Log.info(ENTNAME, "CreateSocket(InetAddress address =" + address + ", int port=" + port
                + ", InetAddress localAddress=" + localaddr + ", int localPort=" + localport + ")");
        return getSSLSocketFactory().createSocket(address, port, localaddr, localport);
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Log.info(ENTNAME, "CreateSocket(Socket s=" + s + ", String host=" + host + ", int port=" + port
                + ", boolean autoClose=" + autoClose + ")");
        // Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
        // also closes s.
        return getSSLSocketFactory().createSocket(s, host, port, autoClose);
    }

    /**
     * Cipher-suite queries also go through the current application's delegate, so the context may
     * be built here before any socket exists.
     */
    public String[] getDefaultCipherSuites() {
        Log.info(ENTNAME, "getDefaultCipherSuites()");
        return getSSLSocketFactory().getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        Log.info(ENTNAME, "getSupportedCipherSuites()");
        return getSSLSocketFactory().getSupportedCipherSuites();
    }
}
