package com.philips.bluray.security.certificate;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import com.philips.bluray.jvmbi.DerHandler;
import com.philips.bluray.jvmbi.PKCS7Handler;

/**
 * Certificate chain of a signed BD-J application jar.
 */
public class CertificateChain  {

    private static final String ENTNAME = CertificateChain.class.getName();
    // only the first handler is used
    private PKCS7Handler[] handlers = null;
    /**
     * Set by findCertificate. getRootCertificate reads it, so findCertificate must have returned a
     * certificate first.
     */
    private List certList = null;

    private static final String newLine = System.getProperty("line.separator");

    public CertificateChain(BDJCodeSource content) throws CertificateException {
        URL location = content.getLocation();
        String mainUrl = CertificateHandler.getJarName(content.getMainPath());
        Log.debug(ENTNAME, "CertificateChain looking for codeSource: '" + location.toExternalForm()
                + "', mainUrl = '" + mainUrl + "'" + ", mainClassPath = '"
                + content.getMainClassPath() + "'");
        // retrieve all signature block file(s)
        handlers = CertificateHandler.getInstance().getSignatureBlocks(mainUrl);
        if (handlers == null) {
            throw new CertificateException("Cannot find signature block files(s) for URL: "
                    + location);
        }
        Log.debug(ENTNAME, "CertificateChain found " + handlers.length
                + " signature block files");
        // Only the first signature block is used. An empty handler array would fail here.
        X509Certificate[] certs = handlers[0].getCertificates();
        Log.info(ENTNAME, "CertificateChain: chain contains " + certs.length
                + " certificates");
    }

    /**
     * Find certificate with the given id in the certificate list.
     *
     * @param certId
     *            BD certId value to look for
     * @return X509Certificate instance if found; otherwise null is returned
     */
    public X509Certificate findCertificate(byte[] certId) throws GeneralSecurityException {
        X509Certificate cert = null;
        try {
            DerHandler derHandler = new DerHandler(certId);
            Principal issuer = derHandler.getIssuerName();
            BigInteger serial = derHandler.getSerialNumber();
            Log.debug(ENTNAME, "findCertificate looking for issuerName: '" + issuer
                    + "', serialNumber = '" + serial + "'");
            // Replaces any earlier chain. An unverified chain throws GeneralSecurityException out
            // of this method, while a parse IOException is only logged and yields null.
            certList = verifyCertificateChain(handlers[0], issuer, serial);
            if (certList != null) {
                Log.debug(ENTNAME, "getCertificateChain returned chain of length: "
                        + certList.size() + newLine);
                // The list starts with the leaf, so index 0 is the requested certificate.
                cert = (X509Certificate)certList.get(0);
            }
            Log.debug(ENTNAME, "findCertificate for issuerName: '" + issuer
                    + "', serialNumber = '" + serial + "', result = "
                    + (cert != null ? "found" : "not found"));
        } catch (IOException e) {
            Log.error(ENTNAME, "Error while parsing the certId");
        }
        return cert;
    }

    /**
     * Get the root certificate.
     * @return the root certificate
     */
    public X509Certificate getRootCertificate() {
        X509Certificate rootCertificate = null;
        int chainSize = certList.size();
        if (chainSize != 0) {
            // The chain runs from the leaf to the last issuer found, so its final entry is taken
            // as the root.
            rootCertificate = (X509Certificate)certList.get(chainSize - 1);
        }

        // log the trust anchor
        Log.debug(ENTNAME, "getRootCertificate found," + newLine + "issuer:  '"
                + rootCertificate.getIssuerDN() + "'," + newLine + "subject: '"
                + rootCertificate.getSubjectDN() + "'" + newLine);
        return rootCertificate;
    }

    /**
     * Get the certificate at given index in the certificate list.
     * @param index the certificate index
     * @return the certificate at given index
     */
    public X509Certificate getCertificate(int index) {
        X509Certificate[] certs = handlers[0].getCertificates();

        // The index must lie within the first signature block's certificates, or
        // ArrayIndexOutOfBoundsException is thrown.
        X509Certificate cert = certs[index];
        if (cert != null) {
            Log.debug(ENTNAME, "getCertificate returned:" + newLine + "issuer:  '"
                    + cert.getIssuerDN() + "'," + newLine + "subject: '" + cert.getSubjectDN());
        }
        return cert;
    }

    /**
     * Find and copy the certificate chain for given leaf certificate,
     * starting with given leaf and ending with last in the chain.
     * Note that this method does not verify the signatures of the chain.
     *
     * @param leaf the leaf certificate
     * @param chain the certificates to search; reordered while searching
     *
     * @return the chain starting with the leaf, or null if leaf is null
     */
    public static ArrayList getCertificateChain(X509Certificate leaf,
                                                Certificate[] chain) {
        if (leaf == null) return null;

        Log.debug(ENTNAME, "getCertificateChain found leaf," + newLine + "issuer:  '"
                + leaf.getIssuerDN() + "'," + newLine + "subject: '" + leaf.getSubjectDN() + "'"
                + newLine);

        ArrayList certs = new ArrayList();
        certs.add(leaf);

        int start;
        boolean found;
        Principal issuerDN;

        // A self-signed leaf is its own complete chain.
        if (chain == null ||
            leaf.getSubjectDN().equals(leaf.getIssuerDN())) {
            // if chain is null or chain consists of single self-signed cert,
            // use the singleton leaf cert as verified chain
            return certs;
        }

        issuerDN = leaf.getIssuerDN();

        // search the not yet used part of the chain for the issuer, again after each find
        start = 0;
        // Each pass looks for the certificate whose subject is the current issuer and appends it.
        // The loop stops when no match is found or a self-signed certificate is reached. For
        // example, with chain [A, B, C], a leaf issued by C and C issued by self-signed A, the
        // result is [leaf, C, A].
        do {
            found = false;
            for (int i = start; i < chain.length; i++) {
                X509Certificate cert = (X509Certificate)chain[i];
                if (!issuerDN.equals(cert.getSubjectDN())) {
                    continue;
                }
                certs.add(chain[i]);
                if (cert.getSubjectDN().equals(cert.getIssuerDN())) {
                    // ended up in self-signed
                    start = chain.length;
                } else {
                    issuerDN = cert.getIssuerDN();
                    // move the found cert out of the part still to be searched
                    X509Certificate temp = (X509Certificate)chain[start];
                    chain[start] = chain[i];
                    chain[i] = temp;
                    start++;
                }
                found = true;
                break;
            }
        } while (found);

        return certs;
    }

    /**
     * Verify certificate chain for the certificate with given issuer & serial number
     * @param handler the PKCS7Handler instance
     * @param issuer the issuer name
     * @param serialNumber the serial number
     * @return the cert chain, or null if no such certificate is found
     * @throws IOException something went wrong
     * @throws GeneralSecurityException if the chain is not correctly signed
     */
    public static ArrayList verifyCertificateChain(PKCS7Handler handler,
                                                   Principal issuer,
                                                   BigInteger serialNumber)
            throws IOException, GeneralSecurityException {
        X509Certificate leaf = handler.getCertificate(
                serialNumber, issuer);
        if (leaf == null) {
            return null;
        }

        // This reorders the array returned by the handler while searching.
        ArrayList certChain = getCertificateChain(leaf, handler.getCertificates());
        X509Certificate[] certificates = (X509Certificate[]) certChain.toArray(new X509Certificate[certChain.size()]);
        // All certificates in the chain are checked together. A null return from this method
        // therefore only means the leaf was not found.
        boolean chainIsVerified = CertificateHandler.isVerified(certificates);
        Log.debug(ENTNAME, "getCertificateChain: chain verified : " + chainIsVerified);

        if (!chainIsVerified) {
            throw new GeneralSecurityException(
                    "Credential certificate chain not correctly signed");
        }
        return certChain;
    }
}
