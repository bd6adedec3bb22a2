package com.philips.bluray.jvmbi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * A parsed PKCS#7 (CMS) SignedData block, e.g. the signature block file of a signed jar.
 */
public class PKCS7Handler {

    private final CMSSignedData signedData;

    private final X509Certificate[] certificates;

    /**
     * Reads and parses the whole stream.
     *
     * @param in the DER encoded block
     * @throws PKCS7Exception if the block is no valid SignedData
     * @throws IOException if the stream cannot be read
     */
    public PKCS7Handler(InputStream in) throws PKCS7Exception, IOException {
        try {
            signedData = new CMSSignedData(in);
            Collection holders = signedData.getCertificates().getMatches(null);
            certificates = new X509Certificate[holders.size()];
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            int i = 0;
            for (Iterator it = holders.iterator(); it.hasNext();) {
                byte[] encoded = ((X509CertificateHolder) it.next()).getEncoded();
                certificates[i++] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
            }
        } catch (CMSException e) {
            throw new PKCS7Exception("Invalid PKCS#7 block", e);
        } catch (CertificateException e) {
            throw new PKCS7Exception("Invalid certificate in PKCS#7 block", e);
        } catch (RuntimeException e) {
            // BouncyCastle reports malformed structures as unchecked exceptions.
            throw new PKCS7Exception("Invalid PKCS#7 block", e);
        }
    }

    /**
     * @return the OID of the content type of the block (1.2.840.113549.1.7.2 for SignedData)
     */
    public String getContentType() {
        return signedData.toASN1Structure().getContentType().getId();
    }

    /**
     * @return the version of the SignedData
     */
    public int getVersion() {
        return signedData.getVersion();
    }

    public int getSignerInfoCount() {
        return signedData.getSignerInfos().size();
    }

    /**
     * @return the version of the first SignerInfo
     */
    public int getSignerInfoVersion() {
        return firstSigner().getVersion();
    }

    /**
     * @return the digest algorithm name of the first SignerInfo, e.g. "SHA1"
     */
    public String getSignerAlgorithm() {
        return new DefaultAlgorithmNameFinder().getAlgorithmName(firstSigner().getDigestAlgorithmID());
    }

    /**
     * @return the certificates of the block, in their order there (a new array on each call)
     */
    public X509Certificate[] getCertificates() {
        return certificates.clone();
    }

    /**
     * @return the certificate with the given serial number and issuer, or null
     */
    public X509Certificate getCertificate(BigInteger serial, Principal issuer) {
        X500Principal name = (issuer instanceof X500Principal) ? (X500Principal) issuer
                : new X500Principal(issuer.getName());
        for (int i = 0; i < certificates.length; i++) {
            if (certificates[i].getSerialNumber().equals(serial)
                    && certificates[i].getIssuerX500Principal().equals(name)) {
                return certificates[i];
            }
        }
        return null;
    }

    private SignerInformation firstSigner() {
        return (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
    }
}
