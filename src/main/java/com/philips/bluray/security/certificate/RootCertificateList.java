package com.philips.bluray.security.certificate;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

/**
 * The trusted root certificates per disc: the disc root certificate CERTIFICATE/app.discroot.crt
 * of each disc seen, read when the disc becomes the current one, and its SHA-1 digest. Disc ids
 * are compared without leading zeros, so padded and unpadded ids name the same disc.
 */
public class RootCertificateList {

    private static final String ENTNAME = RootCertificateList.class.getName();

    private static final String DISC_ROOT_CERTIFICATE = "CERTIFICATE/app.discroot.crt";

    private static final String DIGEST_ALGORITHM = "SHA1";

    private static RootCertificateList instance = null;

    /** Disc id without leading zeros to the X509Certificate of its disc root. */
    private final Map certificates = new Hashtable();

    RootCertificateList() {
    }

    public static synchronized RootCertificateList getInstance() {
        if (instance == null) {
            instance = new RootCertificateList();
        }
        return instance;
    }

    /**
     * Reads the root certificate of the disc now mounted (seen through the VFS root) and keeps it
     * for the given disc id. A disc without a readable certificate has no root: nothing signed on
     * it is trusted.
     */
    public void updateDisc(String discId) {
        if (discId == null) {
            return;
        }
        String path = PathFactory.getPath(PathFactory.getRootVfs(), DISC_ROOT_CERTIFICATE);
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            certificates.put(key(discId), cert);
            Log.info(ENTNAME, "Disc " + discId + " root certificate: " + cert.getSubjectDN());
        } catch (IOException e) {
            certificates.remove(key(discId));
            Log.error(ENTNAME, "No disc root certificate for disc " + discId + ": " + e);
        } catch (GeneralSecurityException e) {
            certificates.remove(key(discId));
            Log.error(ENTNAME, "Unusable disc root certificate " + path + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * @return the digests of the disc's root certificates; empty when the disc has none
     */
    public RootDigest[] getDiscRootDigests(String discId) {
        X509Certificate cert = (discId == null) ? null : (X509Certificate) certificates.get(key(discId));
        if (cert == null) {
            return new RootDigest[0];
        }
        try {
            return new RootDigest[] { new RootDigest(MessageDigest.getInstance(DIGEST_ALGORITHM).digest(cert.getEncoded())) };
        } catch (GeneralSecurityException e) {
            Log.error(ENTNAME, e, "Cannot digest the root certificate of disc " + discId);
            return new RootDigest[0];
        }
    }

    /**
     * @return the root certificates trusted for the disc
     * @throws RCLException
     *             if the disc has no root certificate
     */
    public X509Certificate[] getCertificates(String discId) throws RCLException {
        X509Certificate cert = (discId == null) ? null : (X509Certificate) certificates.get(key(discId));
        if (cert == null) {
            throw new RCLException("No root certificate for disc " + discId);
        }
        return new X509Certificate[] { cert };
    }

    private static String key(String discId) {
        int i = 0;
        while (i < discId.length() - 1 && discId.charAt(i) == '0') {
            i++;
        }
        return discId.substring(i).toLowerCase();
    }

    /**
     * The SHA-1 digest of a root certificate; equal digests mean the same root.
     */
    public static class RootDigest {

        private final byte[] digest;

        public RootDigest(byte[] digest) {
            this.digest = digest;
        }

        public byte[] getDigest() {
            return digest.clone();
        }

        public boolean equals(Object o) {
            return (o instanceof RootDigest) && Arrays.equals(digest, ((RootDigest) o).digest);
        }

        public int hashCode() {
            return Arrays.hashCode(digest);
        }

        /**
         * The digest in hexadecimal.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                sb.append(Character.forDigit((digest[i] >> 4) & 0xf, 16)).append(Character.forDigit(digest[i] & 0xf, 16));
            }
            return sb.toString();
        }
    }
}
