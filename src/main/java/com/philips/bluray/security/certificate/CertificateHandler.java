package com.philips.bluray.security.certificate;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.jvmbi.PKCS7Exception;
import com.philips.bluray.jvmbi.PKCS7Handler;
import com.philips.bluray.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.dvb.application.AppID;

public class CertificateHandler {

    static CertificateHandler instance = null;
    private Map signatures;   // JAR name -> List of signature files. Signatures to be validated once only.
    private Map pkcs7blocks;   // JAR name -> PKCS7Handler[] Signature blocks to be validated once only.
    private Map certificates; // JAR path -> Certificate[]
    private static final String BDJ_SIGNATURE_VERSION = "BDJ-Signature-Version";
    private static final String SIGNATURE_VERSION = "Signature-Version";
    private static final String SHA1_DIGEST_MANIFEST = "SHA1-Digest-Manifest";
    static private final String ENTNAME = CertificateHandler.class.getName();
    private static final String SHA1WITHRSA = "SHA1withRSA";
    private static final int X509_CERTIFICATE_VERSION = 3;
    private static final String SIGNED_DATA_OID = "1.2.840.113549.1.7.2";
    private static final String DATA_OID = "1.2.840.113549.1.7.1";  // accepted as well as SIGNED_DATA

    private static final String ORGANIZATION_IDENTIFIER = "O=";
    private static final String ORGANIZATION_SEPARATOR = ".";
    // organization identifier length is 4 bytes (8 hex digits):
    private static final int ORGANIZATION_LENGTH = 8; // 4 bytes, 8 hex digits


    public static synchronized CertificateHandler getInstance() {
        if (instance == null) {
            instance = new CertificateHandler();
        }

        return instance;
    }

    CertificateHandler() {
        signatures = new Hashtable();
        pkcs7blocks = new Hashtable();
        certificates = new Hashtable();

        updateDisc();
    }

    public void updateDisc() {
        signatures.clear();
        pkcs7blocks.clear();
        certificates.clear();
    }

    /**
     * When importing a JAR, signature files are checked and their signatures stored, with
     * the name of the jar file as a key.
     */
    public boolean checkSignatures(List sigs, String absPathToJar) {
        Log.debug(ENTNAME, "checkSignatures called for absPathToJar: " + absPathToJar);
        if (sigs == null || sigs.isEmpty() || absPathToJar == null) {
            if (sigs == null) {
                Log.error(ENTNAME, "checkSignatures: sigs == null");
            }
            if (sigs != null && sigs.isEmpty()) {
                Log.error(ENTNAME, "checkSignatures: isEmpty() == true");
            }
            if (absPathToJar == null) {
                Log.error(ENTNAME, "checkSignatures: absPathToJar == null");
            }
            return false;
        }
        boolean result = false;
        String jarName = getJarName(absPathToJar);
        if (jarName != null && jarName.length() > 0) {
            if (signatures.get(jarName) != null) {
                Log.debug(ENTNAME, "checkSignatures: already validated JAR '" + jarName + "'");
                return true;
            }
            result = true;

            // Loop over signature files and check those which we cannot validate purely
            // from our checks. If one fails the check, the whole lot fails.
            for (int i = 0; i < sigs.size() && result; i++) {
                result = checkSignature((byte[]) sigs.get(i));
            }

            if (result) {
                signatures.put(jarName, sigs);
            }
            Log.debug(ENTNAME, "checkSignatures: returning: " + result);

        } else {
            Log.error(ENTNAME, "checkSignatures: failed to extract JAR name from '" + absPathToJar + "'");
        }
        return result;
    }

    private boolean checkSignature(byte[] sig) {

        boolean isSigFileVersionCorrect = false; // result

        String sigFileContents = new String(sig);
        // check if this is a signature file with this format

        // Check three fields, Signature-Version, SHA1-Digest-Manifest,
        // BDJ-Signature-Version
        String sigVer = sigFileContents.substring(0, Math.min(SIGNATURE_VERSION.length(), sigFileContents.length()));
        ByteArrayInputStream reader = new ByteArrayInputStream(sig);
        if (SIGNATURE_VERSION.compareTo(sigVer) == 0) {
            // we assume that this is a signature file
            Manifest signature = new Manifest();
            try {
                signature.read(reader);
                Attributes attribs = signature.getMainAttributes();
                String bv = attribs.getValue(new Attributes.Name(BDJ_SIGNATURE_VERSION));
                String sv = attribs.getValue(new Attributes.Name(SIGNATURE_VERSION));
                String sha1 = attribs.getValue(new Attributes.Name(SHA1_DIGEST_MANIFEST));
                // This check is a basic one. Checking
                // If BDJ Signature Version and Signature Version attribute values are 1.0
                // If SHA-1 Digest Manifest is not null
                if (!"1.0".equals(bv) || !"1.0".equals(sv) || sha1 == null) {
                    isSigFileVersionCorrect = false;
                } else {
                    isSigFileVersionCorrect = true;
                }
            } catch (IOException ioerr) {
                Log.error(ENTNAME, "checkSignature: Unable to open signature file");
            }
        } else {
            Log.debug(ENTNAME, "checkSignature: invalid first line in signature file: '" + sigFileContents + "'");
        }

        if (!isSigFileVersionCorrect) {
            Log.error(ENTNAME, "checkSignature: returning " + isSigFileVersionCorrect);
        }

        return isSigFileVersionCorrect;
    }

    public boolean checkSignatureBlocks(List sigBlocks, String absPathToJar) {
        if (sigBlocks == null || sigBlocks.isEmpty() || absPathToJar == null) {
            if (sigBlocks == null) {
                Log.error(ENTNAME, "checkSignatureBlocks: sigBlocks == null");
            }

            if (sigBlocks != null && sigBlocks.isEmpty()) {
                Log.error(ENTNAME, "checkSignatureBlocks: sigBlocks.isEmpty() == true");
            }

            if (absPathToJar == null) {
                Log.error(ENTNAME, "checkSignatureBlocks: absPathToJar == null");
            }
            return false;
        }

        boolean result = false;

        String jarName = getJarName(absPathToJar);
        Log.debug(ENTNAME, "checkSignatureBlocks: adsPathToJar = '" + absPathToJar
                + "', jarName = '" + jarName + "'");
        if (jarName != null && jarName.length() > 0) {
            if (pkcs7blocks.get(jarName) != null) {
                Log.debug(ENTNAME, "checkSignatureBlocks: already validated: '" + jarName + "'");
                return true;
            }
            int numSigBlocks = sigBlocks.size();
            PKCS7Handler[] blocks = new PKCS7Handler[numSigBlocks];
            PKCS7Handler block = null;

            Log.debug(ENTNAME, "checkSignatureBlocks: adding " + numSigBlocks + " signature blocks");
            // Loop over signature files and check those which we cannot validate purely from our checks. If one fails the check, the whole lot fails.
            result = true;
            for (int i = 0; i < numSigBlocks && result; i++) {
                block = checkSignatureBlock((byte[]) sigBlocks.get(i));
                result = (block != null);
                if (result) {
                    blocks[i] = block;
                }
            }
            if (result) { // enter this only if all signature blocks were valid
                pkcs7blocks.put(jarName, blocks);
            }
            Log.debug(ENTNAME, "checkSignatureBlocks: checked " + sigBlocks.size() + " signature blocks, returning " + result);

        } else {
            Log.error(ENTNAME, "checkSignatureBlocks: failed to extract JAR name from '" + absPathToJar + "'");
        }
        return result;
    }

    private PKCS7Handler checkSignatureBlock(byte[] signatureBlockFile) {
        ByteArrayInputStream reader = new ByteArrayInputStream(signatureBlockFile);
        PKCS7Handler result = null; // the result

        try {
            result = new PKCS7Handler(reader);

            //  check that the CMS content type is the correct SignedData (OID)
            String oid = result.getContentType();

            // plain data is accepted as a valid content type as well as signed data.
            if (!SIGNED_DATA_OID.equals(oid) && !DATA_OID.equals(oid)) {
                throw new SecurityException("Signature block file must be of content type = SignedData");
            }

            int version = result.getVersion();
            if (version != 0 && version != 1) {
                throw new SecurityException("Signature block file must be version 0 or 1");
            }

            int numSignerInfos = result.getSignerInfoCount();
            if (numSignerInfos != 1) {
                throw new SecurityException("SignerInfos collection must be length 1");
            }

            int signerInfoVersion = result.getSignerInfoVersion();
            if (signerInfoVersion != 1) {
                throw new SecurityException("SignerInfo version must be 1");
            }

	    String signerAlgorithm = result.getSignerAlgorithm();
            if(!"SHA1".equalsIgnoreCase(signerAlgorithm) && !"SHA".equalsIgnoreCase(signerAlgorithm)) {
                throw new SecurityException("SignerInfo digest algorithm must be SHA1 not " + signerAlgorithm);
            }

        } catch (PKCS7Exception pkcs7err) {
	    result = null;
        } catch (java.io.IOException ioerr) {
	    result = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ignored) {
                    result = null;
                }
            }
        }



        if (result == null) {
            Log.error(ENTNAME, "checkSignatureBlock: returning " + result);
        }

        return result;
    }

    /**
     * Verifies the certificate chain of a JAR and stores it if it is trusted
     * (or self-signed, when the JAR is not marked unsigned).
     * Throws a SecurityException if the leaf organization id does not match the application's.
     */
    public boolean addCertificates(Certificate[] certs, String absPathToJar, boolean isUnsigned, AppID appID) {
	if (certs == null || absPathToJar == null) {
	    return false;
	}

        // If certificates have already been stored for this jar, return.
        if (getCertificates(absPathToJar) != null) {
            Log.debug(ENTNAME, "Call to getCertificates in addCertificates returned true");
            return true;
        }

        X509Certificate cert0 = (X509Certificate) certs[0];

        // verify the orgidentifier in the leaf certificate with the orgid in the bdjo
        this.verifyOrganizationIdentifier(cert0, appID);

        // Validate the signature
        boolean isVerifiedResult = this.isVerified(certs);

        Log.debug(ENTNAME, "addCertificates: isVerified returned : " + isVerifiedResult);

        if (isVerifiedResult) {
            // validated the certificate chain
            // we now look in Root Certificate List to see if the
            // cert is listed as a trusted CA
            X509Certificate lastCert = (X509Certificate) certs[certs.length - 1];
            isVerifiedResult = isTrusted(lastCert);
            Log.debug(ENTNAME, "addCertificates: isTrusted returned : " + isVerifiedResult);

            // If not trusted and the JAR is not marked unsigned, check
            // if the certificate is self-signed
            if (!isVerifiedResult && !isUnsigned) {
                isVerifiedResult = isSelfSigned(lastCert);
                Log.debug(ENTNAME, "addCertificates: isSelfSigned returned : " + isVerifiedResult);
            }

            if (isVerifiedResult) {
                // Certs are stored against the absolute path of the jar file.
                String key = CertificateHandler.getHash(absPathToJar);
                certificates.put(key, certs);
            }
        }
        return isVerifiedResult;
    }

    /**
     * Gets an array of Certificates against the absolute path of the jar
     * file.
     *
     * @param absPathToJar
     * @return Certificate[] certs
     */
    public Certificate[] getCertificates(String absPathToJar) {
        String key = CertificateHandler.getHash(absPathToJar);
        return (Certificate[]) certificates.get(key);
    }

    public PKCS7Handler[] getSignatureBlocks(String absPathToJar) {
        return (PKCS7Handler[]) pkcs7blocks.get(absPathToJar);
    }

    private static String getHash(String absPathToJar) {
        return absPathToJar;
    }

    /**
     * Checks a given certificate is trusted by looking it up in the rootcertificatelist object.
     * If the cert is not same as a cert in the list, then the chain is trusted if
     * the cert issuer is the subject of a cert in the list, and we can verify
     * the signature using the public key of the latter cert.
     * <p>
     * If the cert is not found in the list at all, or we get an exception of some kind, false is returned.
     *
     * @param cert
     * @return true if cert is trusted
     */
    static boolean isTrusted(X509Certificate cert) {
        String discid = null;

        discid = AppInfo.getInstance().getLastDisc();
        Log.debug(ENTNAME, "isTrusted: found disc id: " + discid);

        X509Certificate[] trustedCerts;
        int count = 0;
        try {
            trustedCerts = RootCertificateList.getInstance().getCertificates(discid);
        } catch (RCLException r) {
            Log.debug(ENTNAME, "isTrusted: generated RCLException");
            return false;
        }

        // First check for straight equivalence of the certificate with
        // the trusted CA.
        count = 0;
        while (count < trustedCerts.length) {
            Log.debug(ENTNAME, "isTrusted: cert subject = '" + cert.getSubjectDN()
                    + ", trusted CA subject = '" + trustedCerts[count].getSubjectDN());
            if (cert.getSubjectDN().equals(trustedCerts[count].getSubjectDN())) {
                if (cert.equals(trustedCerts[count])) {
                    Log.debug(ENTNAME, "certificate and trusted certificate "
                            + count + " are identical");
                    return true;
                }
            }
            Log.debug(ENTNAME, "isTrusted: subjects do not match");
            count++;

        }

        // Not identical, so now check that the given certificate is
        // signed by trusted CA.
        boolean result = false;
        count = 0;
        while (count < trustedCerts.length && !result) {
            Log.debug(ENTNAME, "isTrusted: cert issuer = '" + cert.getIssuerDN()
                    + ", trusted CA subject = '" + trustedCerts[count].getSubjectDN());
            if (cert.getIssuerDN().equals(trustedCerts[count].getSubjectDN())) {
                try {
                    Log.debug(ENTNAME, "isTrusted: verifying public key for trusted CA: "
                            + trustedCerts[count].getPublicKey());
                    cert.verify(trustedCerts[count].getPublicKey());
                    result = true;
                } catch (java.security.cert.CertificateException exc) {
                    Log.debug(ENTNAME, "isTrusted: got CertificateException");
                } catch (java.security.InvalidKeyException exc) {
                    Log.debug(ENTNAME, "isTrusted: got InvalidKeyException");
                } catch (java.security.NoSuchAlgorithmException exc) {
                    Log.debug(ENTNAME, "isTrusted: got NoSuchAlgorithmException");
                } catch (java.security.NoSuchProviderException exc) {
                    Log.debug(ENTNAME, "isTrusted: got NoSuchProviderException");
                } catch (java.security.SignatureException exc) {
                    Log.debug(ENTNAME, "isTrusted: got SignatureException");
                }
            }
            count++;
        }
        Log.debug(ENTNAME, "isTrusted returning: " + result);
        return result;
    }

    private static boolean isSelfSigned(X509Certificate cert) {
        boolean isSelfSigned = false;

        if (cert.getIssuerDN().equals(cert.getSubjectDN())) {
            try {
                cert.verify(cert.getPublicKey());
                isSelfSigned = true;
            } catch (java.security.InvalidKeyException ex) {
            } catch (java.security.cert.CertificateException ex) {
            } catch (java.security.NoSuchAlgorithmException ex) {
            } catch (java.security.NoSuchProviderException ex) {
            } catch (java.security.SignatureException ex) {
            }
        }

        return isSelfSigned;
    }

    public static String getJarName(String absPathToJar) {
        int startIndex = absPathToJar.indexOf("file:");
        int endIndex = absPathToJar.indexOf("!/");
        String jarName = "";
        if (startIndex >= 0 && endIndex >= 0) {
            jarName = absPathToJar.substring(startIndex, endIndex);
        } else {
            startIndex = absPathToJar.indexOf("/");
            endIndex = absPathToJar.indexOf(".jar");
            if (startIndex >= 0 && endIndex >= 0) {
                jarName = "file:" + absPathToJar.substring(startIndex, endIndex + 4);
            }
        }
        Log.debug(ENTNAME, "getJarName: jarPath = '" + absPathToJar + "', jarName = '" + jarName + "'");
        return jarName;
    }

    /**
     * Checks the organization identifier present in the Leaf certificate
     * against the organization identifier present in the bdjo.
     *
     * @return true.
     */
    private boolean verifyOrganizationIdentifier(X509Certificate cert0, AppID appID) {
        String certSub = cert0.getSubjectDN().toString();
        String orgStr;
        int orgidint;

        // get the orgidentifier
        int startField = certSub.indexOf(ORGANIZATION_IDENTIFIER);

        Log.debug(ENTNAME, "verifyOrganizationIdentifier: subject = '" + certSub + "', orgfield = " + startField);
        if (startField < 0) {
            throw new SecurityException("Leaf certificate has no organization id");
        }
        if (startField >= 0) {
            int endField = certSub.indexOf(ORGANIZATION_SEPARATOR, startField + ORGANIZATION_IDENTIFIER.length());
            Log.debug(ENTNAME, "verifyOrganizationIdentifier: subject = '" + certSub + "', orgfield = " + endField);
            if (endField < 0 || certSub.length() < endField + ORGANIZATION_SEPARATOR.length() + ORGANIZATION_LENGTH) {
                throw new SecurityException("Leaf certificate organization id is missing or malformed");
            }
            if (endField >= 0) {
                orgStr = certSub.substring(endField + ORGANIZATION_SEPARATOR.length(), endField + ORGANIZATION_LENGTH + ORGANIZATION_SEPARATOR.length());

                int bdjorgid = appID.getOID();
                orgidint = (int) (Long.parseLong(orgStr, 16)); // hex -> int
                Log.debug(ENTNAME, "verifyOrganizationIdentifier: orgStr = '" + orgStr + "', orgidint = " + orgidint + " [" + orgStr + "]");
                Log.debug(ENTNAME, "verifyOrganizationIdentifier: AppInfo.getInstance().getAppId() = " + bdjorgid + " [" + Long.toHexString(bdjorgid) + "]");
                Log.debug(ENTNAME, "verifyOrganizationIdentifier: bdjorgid = " + bdjorgid);

                if (orgidint != bdjorgid) {
                    Log.error(ENTNAME, "verifyOrganizationIdentifier: leaf orgid [" + orgStr + "] != orgid ["
                            + Long.toHexString(bdjorgid) + "]");
                    throw new SecurityException("Leaf certificate organization id [" + orgidint
                            + "(" + orgStr + ")]" + " does not match BDJO organization id ["
                            + bdjorgid + "]");
                }
            }
        }
        return true;
    }

    static boolean isVerified(Certificate[] certs) {
        // check the certificate chain
        boolean isVerifiedResult = true;
        X509Certificate cert = null;

        Log.debug(ENTNAME, "isVerified: validating chain of length: " + certs.length);
        int i = 0;
        while (i < (certs.length - 1) && isVerifiedResult) {
            // each cert in the chain must have the correct algorithm and version, the correct
            // validity period and be signed with the next cert in the chain
            cert = (X509Certificate) certs[i];
            try {
                cert.verify(certs[i + 1].getPublicKey());
                if (!cert.getSigAlgName().equals(SHA1WITHRSA)) {
                    throw new SecurityException("Certificate algorithm is not " + SHA1WITHRSA + ", but is instead " + cert.getSigAlgName());
                }
                if (cert.getVersion() != X509_CERTIFICATE_VERSION) {
                    throw new SecurityException("Certificate version is not " + X509_CERTIFICATE_VERSION + ", but is instead " + cert.getVersion());
                }
                cert.checkValidity();
            } catch (InvalidKeyException e) {

                Log.debug(ENTNAME, "isVerified: addCertificates: got InvalidKeyException: " + e);
                isVerifiedResult = false;
            } catch (CertificateException e) {

                Log.debug(ENTNAME, "isVerified: addCertificates: got CertificateException: " + e);
                isVerifiedResult = false;
            } catch (NoSuchAlgorithmException e) {

                Log.debug(ENTNAME, "isVerified: addCertificates: got NoSuchAlgorithmException: " + e);
                isVerifiedResult = false;
            } catch (NoSuchProviderException e) {

                Log.debug(ENTNAME, "isVerified: addCertificates: got NoSuchProviderException: " + e);
                isVerifiedResult = false;
            } catch (SignatureException e) {

                Log.debug(ENTNAME, "isVerified: addCertificates: got SignatureException: " + e);
                isVerifiedResult = false;
            }
            i++;
        }
        return isVerifiedResult;
    }
}
