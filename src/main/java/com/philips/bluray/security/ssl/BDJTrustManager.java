package com.philips.bluray.security.ssl;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.test.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.X509TrustManager;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;

/**
 * Implementation of the X509TrustManager interface; it supports BD-J client mode only, ie. the
 * checkServerTrusted() method only.
 */
public class BDJTrustManager implements X509TrustManager {
    private static final String ENTNAME = BDJTrustManager.class.getName();

    /**
     * Will return an array of CA certificates that are trusted. Only server mode will be
     * supported, so a UnsupportedOperationException will be thrown.
     * @return nothing
     * @throws UnsupportedOperationException when this method is called, always.
     */
    public X509Certificate[] getAcceptedIssuers() {
        Log.warning(ENTNAME, "getAcceptedIssuers called");
        throw new UnsupportedOperationException(
                "This X509TrustManager doesn't support server mode");
    }

    /**
     * Checks whether the client is trusted. 
     * Only server mode will be supported, so a UnsupportedOperationException will be thrown.
     * @param certs public key certificate for the client
     * @param authType the authorization type of the certificates (eg. RSA).
     * @throws UnsupportedOperationException always thrown.
     */
    public void checkClientTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
        Log.warning(ENTNAME, "checkClientTrusted called with authType = " + authType);
        throw new UnsupportedOperationException(
                "This X509TrustManager doesn't support server mode");
    }

    /**
     * Checks whether the server is trusted. Check that the chain is trusted for the application.
     * The application may optionally certify the server to be a trusted host by including a list
     * of certificates.
     * In the case that the application does not provide a list the authentication is
     * successful. In the case that the the application does provide a list then the
     * authentication is successful with one of the certificates in the list.
     * @param servChain public key certificate for the server
     * @param authType the authorization type of the certificates (eg. RSA).
     * @throws CertificateException when the chain parameter cannot be verified or is
     *             not trusted based on the chain provided by the application or the
     *             authentication mechanism of the trust manager
     * @throws IllegalArgumentException when chain is empty or null or the authType is empty
     *             or null
     */
    public void checkServerTrusted(X509Certificate[] servChain, String authType)
            throws CertificateException {
        Log.warning(ENTNAME, "checkServerTrusted called with authType = " + authType);

        if (servChain == null || servChain.length == 0 || authType == null || authType.length()==0) {
            throw new IllegalArgumentException("chain=" + servChain + ", authType=" + authType);
        }

        AppID appID = AppInfo.getAppId();
        String[] tlsCertPaths = getAppTlsCertPaths(appID);

        // no certificate => trust the chain
        if (tlsCertPaths.length == 0) {
            Log.warning(ENTNAME, "There are no TLS certificates for the application; server is trusted");
        } else {

            boolean trustAccepted = false;

            for (int i = 0; i < tlsCertPaths.length; i++) {
                if (isCertificateTrusted(appID, tlsCertPaths[i])) {
                    X509Certificate trustedCert = createAppCert(tlsCertPaths[i]);
                    if (trustedCert != null) {
                        // certificate loaded, do the matching
                        if (checkForTrustedCertificate(trustedCert, servChain)) {
                            trustAccepted = true;
                            break;
                        }
                    }
                }
            }

            if (!trustAccepted) {
                throw new CertificateException("No match found for serverChain[0] = "
                        + servChain[0]);
            }
        }
    }

    /* ------------------------  -----------------------------
     * METHOD: createAppCert
     * PURPOSE: Creates an X509Certificate from a file
     * PARAMETERS:
     *    path - path to cert file
     * RETURN: X509Certificate
     *    null - processing failed
     *    X509Certificate - processing succeeded
     * NOTES:
     * File format:
     * Header: 5 bytes; byte 0 must be 0, byte 1 must be 1, bytes 2-4 must not all be 0.
     * Certificate data: the X.509 certificate following the header.
     */
    public X509Certificate createAppCert(String path) {
        InputStream is = null;
        X509Certificate trustedCert = null;
        Throwable exception = null;
        try {
            is = new FileInputStream(path);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            int byte0 = is.read();
            int byte1 = is.read();
            int byte2 = is.read();
            int byte3 = is.read();
            int byte4 = is.read();
            Assert.check(byte0 == 0, "MSB of length must be 0");
            Assert.check(byte1 == 1, "LSB of length must be 1");
            Assert.check(byte2 > 0 || byte3 > 0 || byte4 > 0, "length must be positive");
            trustedCert = (X509Certificate) cf.generateCertificate(is);
        } catch (FileNotFoundException fe) {
            exception = fe;
        } catch (CertificateException ce) {
            exception = ce;
        } catch (IOException ioe) {
            exception = ioe;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                if (exception == null) {
                    exception = e;
                }
            }
        }

        if (exception != null) {
            Log.warning(ENTNAME,"createAppCert failed for path" + path);
            Log.warning(ENTNAME," exception = "
                    + exception + "message = " + exception.getMessage());
        }
        return trustedCert;
    }

    /**
     * Check server certificate chain for a trusted certificate
     * @param trustedCert The trusted certificate loaded from file
     * @param servChain Server certificate chain to be matched against trustedCert
     * @return true: match found
     *         false: no match
     */
    private boolean checkForTrustedCertificate(X509Certificate trustedCert, X509Certificate[] servChain) {
        boolean result = false;

        for (int i = 0; i < servChain.length; i++) {
            if (servChain[i].getSubjectDN().equals(trustedCert.getSubjectDN())
                    && trustedCert.equals(servChain[i])) {
                // certificate of the chain
                //  matches one of
                //  application's TLS
                //  certificates, so
                //  success
                result = true;
                break;
            }

            if (servChain[i].getIssuerDN().equals(trustedCert.getSubjectDN())) {
                // the application's TLS certificate is the
                // issuer of servChain[i]; success if the
                // signature verifies
                Exception exception = null;
                try {
                    servChain[i].verify(trustedCert.getPublicKey());
                    result = true;
                    break;
                } catch (CertificateException e) {
                    exception = e;
                } catch (InvalidKeyException e) {
                    exception = e;
                } catch (NoSuchAlgorithmException e) {
                    exception = e;
                } catch (NoSuchProviderException e) {
                    exception = e;
                } catch (SignatureException e) {
                    exception = e;
                } finally {
                    if (exception != null) {
                        Log.warning(ENTNAME,"verification failed servChain[i]= "
                                + servChain[i].toString());
                        Log.warning(ENTNAME,"verification failed trustedCert= "
                                + trustedCert.toString());
                        Log.warning(ENTNAME,"exception = "
                                + exception + "message = " + exception.getMessage());
                    }
                }
            }

            // look for issuer of subject servChain[i] in the next element of the chain
            // loop goes to n-1 elements in order to be able to access element i plus one
            // no need to do this, if server cert got a match already (result = true)

            if (!result && i + 1 < servChain.length) {
                if (servChain[i].getIssuerDN().equals(servChain[i + 1].getSubjectDN())) {
                    // servChain[i] was probably signed by
                    // servChain[i+1]. Test this and continue
                    // with the i+1 element as a new subject
                    Exception exception = null;
                    try {
                        servChain[i].verify(servChain[i+1].getPublicKey());
                    } catch (InvalidKeyException e) {
                        exception = e;
                    } catch (CertificateException e) {
                        exception = e;
                    } catch (NoSuchAlgorithmException e) {
                        exception = e;
                    } catch (NoSuchProviderException e) {
                        exception = e;
                    } catch (SignatureException e) {
                        exception = e;
                    }

                    if (exception != null) {
                        Log.warning(ENTNAME,"parent verif. failed servChain[i]  = "
                                + servChain[i].toString());
                        Log.warning(ENTNAME,"so stop verification.servChain[i+1]= "
                                + servChain[i+1].toString());
                        Log.warning(ENTNAME,"exception = "
                                + exception + "message = " + exception.getMessage());
                        return result;
                    }
                } else {
                    // servChain[i] is not linked to servChain[i+1], so stop verification
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Get an array of paths to this application's TLS certificates.
     *
     * @param appID the application's ID
     * @return an array of paths to TLS certificates of an application
     */
    private String[] getAppTlsCertPaths(AppID appID) {
        Assert.check(appID != null, "AppID null");
        String[] paths = null;
        String prefix = "dvb.tls." + Integer.toHexString(appID.getOID()).toLowerCase()
                + "." + Integer.toHexString(appID.getAID()).toLowerCase();

        File f = new File(prefix);
        if (f.exists()) {
            Vector tlsFiles = new Vector();
            File dir = new File(".");
            String[] files = dir.list();
            Assert.check(files != null && files.length > 0, "files=" + files + ", for dir=" +
                    dir.getAbsolutePath());
            for (int i = 0 ; i < files.length ; i++) {
                if (files[i].startsWith(prefix)) {
                    tlsFiles.add(files[i]);
                    Log.info(ENTNAME, "TLS cert path found: " + files[i]);
                }
            }
            paths = new String[tlsFiles.size()];
            tlsFiles.copyInto(paths);

            Assert.check(paths.length > 0, "There must be at least one result");
        } else {
            Log.warning(ENTNAME, "TLS cert path does not exist (abs):" + f.getAbsolutePath());
            paths = new String[0];
        }
        return paths;
    }

    /**
     * Is a certificate trusted for a given application?
     * @param appID the application to test
     * @param tlsCertPath the path of the certificate to check
     * @return <code>true</code> if the certificate is trusted and <code>false</code> otherwise
     */
    public boolean isCertificateTrusted(AppID appID, String tlsCertPath) {
        Assert.check(appID != null, "AppID null");
        boolean trusted = false;

        try {
            AppProxy appProxy = AppsDatabase.getAppsDatabase().getAppProxy(appID);
            ClassLoader cl = null;
            Application app = (Application) appProxy;
            cl = (appID != null) ? app.getClassLoader() : null;

            if (cl instanceof BDJClassLoader) {
                trusted = (cl.getResource(tlsCertPath) != null);
            } else {
                Log.warning(ENTNAME, "No BD-J classloader for: " + appID);
            }
        } catch (SecurityException se1) {
            // treated as untrusted
        }
        if (!trusted) {
            Log.warning(ENTNAME, "Untrusted cert file:" + tlsCertPath);
        }
        return trusted;
    }
}
