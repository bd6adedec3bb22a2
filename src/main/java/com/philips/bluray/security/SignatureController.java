package com.philips.bluray.security;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.certificate.CertificateChain;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dvb.dsmcc.InvalidFormatException;
import org.dvb.dsmcc.InvalidPathNameException;

/**
 * Finds the signers of a file of a signed disc jar (DSMCCObject.getSigners).
 */
public final class SignatureController {

    private static final String ENTNAME = SignatureController.class.getName();

    private static SignatureController instance = null;

    private SignatureController() {
    }

    public static synchronized SignatureController getInstance() {
        if (instance == null) {
            instance = new SignatureController();
        }
        return instance;
    }

    /**
     * Returns the certificate chains, each starting with the leaf, of the signers of an entry of a
     * jar. The jar's signatures are verified while the entry is read; with checkAll every entry of
     * the jar is read and so verified first.
     *
     * @param jarFilePath absolute path of the jar
     * @param relPath path of the entry inside the jar, with the platform separator
     * @param checkAll true to verify all entries of the jar
     * @return the chains, or null if the entry is not signed or is not a file of the jar
     * @throws InvalidPathNameException if the jar cannot be opened
     * @throws InvalidFormatException if the jar cannot be read or a signature does not match
     */
    public X509Certificate[][] getSigners(String jarFilePath, String relPath, boolean checkAll)
            throws InvalidPathNameException, InvalidFormatException {
        JarFile jar;
        try {
            jar = new JarFile(jarFilePath, true);
        } catch (IOException e) {
            throw new InvalidPathNameException("Cannot open " + jarFilePath + ": " + e.getMessage());
        }
        try {
            if (checkAll) {
                for (Enumeration e = jar.entries(); e.hasMoreElements();) {
                    readFully(jar, (JarEntry) e.nextElement());
                }
            }
            JarEntry entry = jar.getJarEntry(relPath.replace(File.separatorChar, '/'));
            if (entry == null || entry.isDirectory()) {
                // directories have no entry of their own and are not signed
                return null;
            }
            readFully(jar, entry);
            return toChains(entry.getCertificates());
        } catch (IOException e) {
            throw new InvalidFormatException("Cannot read " + jarFilePath + ": " + e.getMessage());
        } catch (SecurityException e) {
            Log.error(ENTNAME, "getSigners: " + e.getMessage());
            throw new InvalidFormatException("Invalid signature in " + jarFilePath + ": " + e.getMessage());
        } finally {
            try {
                jar.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads an entry to its end, which makes JarFile check its digest and signatures.
     */
    private static void readFully(JarFile jar, JarEntry entry) throws IOException {
        byte[] buf = new byte[4096];
        InputStream in = jar.getInputStream(entry);
        try {
            while (in.read(buf) != -1) {
            }
        } finally {
            in.close();
        }
    }

    /**
     * Splits the certificates of an entry (the chains of all signers one after the other, each
     * starting with its leaf) into one chain per signer.
     */
    private static X509Certificate[][] toChains(Certificate[] certs) {
        if (certs == null) {
            return null;
        }
        List chains = new ArrayList();
        int i = 0;
        while (i < certs.length) {
            Certificate[] rest = new Certificate[certs.length - i - 1];
            System.arraycopy(certs, i + 1, rest, 0, rest.length);
            List chain = CertificateChain.getCertificateChain((X509Certificate) certs[i], rest);
            chains.add(chain.toArray(new X509Certificate[chain.size()]));
            i += chain.size();
        }
        return (X509Certificate[][]) chains.toArray(new X509Certificate[chains.size()][]);
    }
}
