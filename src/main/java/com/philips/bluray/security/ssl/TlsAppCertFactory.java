/*
 * Finds and parses the X.509 certificates an application may trust for TLS. They come from
 * working-directory files named dvb.tls.<oid>.<aid> in lower-case hex. hasCertPaths checks only
 * that such names exist. getTrustedCertificates also requires each file to resolve through the
 * app's BDJClassLoader and to pass isUrlSigned against the JAR found from the base directory
 * before parsing it. Directory listing and certificate reading run in privileged blocks, so they
 * use this class's permissions instead of the caller's.
 */
package com.philips.bluray.security.ssl;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;

/**
 * Finds certificate files named after an application's organisation and application ids in the
 * working directory. Only files whose content matches their digest in the app's JAR manifest are
 * kept.
 */
public class TlsAppCertFactory {
    private final static String ENTNAME = TlsAppCertFactory.class.getName();

    /**
     * Check that the specific resource URL for the certificate is part of a
     * properly signed JAR.
     */
    private static final boolean isUrlSigned(URL certUrl) {
        boolean isSigned = false;
        if (null == certUrl) {
            Log.warning(ENTNAME, "Resource URL is null");
            isSigned = false;
        } else {

            // One leading separator is skipped, and the next five characters of the base directory
            // name both the JAR that is opened and the folder searched for in the URL. For
            // example, a base dir of /abcde/x gives confDir abcde.
            String baseDir = AppInfo.getBaseDir();
            int start = 0;
            if (baseDir.startsWith("/") || baseDir.startsWith(File.separator)) {
                start = 1;
            }
            String confDir = baseDir.substring(start, start + 5);
            String certPath = PathFactory.getPathVfs(confDir, 1);
            JarFile jf = null;
            try {
                jf = new JarFile(certPath);
                if (null != jf) {
                    String certUrlString = certUrl.toString();
                    // The search for confDir starts after the protocol, the mount point prefix,
                    // the disc id and two separators. An earlier occurrence of the same five
                    // characters is therefore not matched.
                    int searchStart = certUrl.getProtocol().length() + JarInfo.MOUNT_POINT_PREFIX_URL.length() + AppInfo.DISC_ID_LENGTH
                            + 2 * File.separator.length();
                    int confPos = certUrlString.indexOf(confDir, searchStart);
                    String tlsCertName = null;
                    if ((confPos >= searchStart) && (confPos + 6 <= certUrlString.length())) {

                        // Skips confDir and the one character after it, leaving the entry name
                        // looked up in the manifest. For a URL ending in abcde/dvb.tls.1a.2.0,
                        // this gives dvb.tls.1a.2.0.
                        tlsCertName = certUrlString.substring(confPos + 6);
                    }
                    Manifest man = jf.getManifest();
                    if ((null == tlsCertName) || (man == null)) {
                        Log.warning(ENTNAME, "CertFile not trusted, Manifest = " + man + ", tlsCertName =" + tlsCertName);
                    } else {
                        Map attrib = man.getAttributes(tlsCertName);

                        if (attrib == null) {
                            isSigned = false;
                        } else {
                            Attributes.Name shaDigest = new Attributes.Name("SHA1-Digest");
                            // An entry counts as signed when its manifest section carries a
                            // SHA1-Digest attribute that matches the resource's content. No other
                            // digest name is accepted here.
                            if (attrib.containsKey(shaDigest)) {
                                isSigned = BDJClassLoader.sha1(BDJClassLoader.readAll(certUrl.openStream()))
                                        .equals(attrib.get(shaDigest));
                            } else {
                                isSigned = false;
                            }
                        }
                        Log.info(ENTNAME, "TLS Cert URL = " + certUrl + ", trusted =" + isSigned);
                    }
                } else {
                    Log.warning(ENTNAME, "JarFile could not be created for path = :" + certPath);
                }
            } catch (IOException exc) {
                Log.warning(ENTNAME, "isUrlSignedOk exc:" + exc);
                isSigned = false;
            } finally {
                // The JAR is closed on every path, and an error while closing is ignored because
                // the result is already decided.
                if (jf != null)
                    try {
                        jf.close();
                    } catch (IOException e) {
                    }
            }
        }
        return isSigned;
    }

    /**
     * Resolves certfile as a resource of the application's own class loader, so only a file
     * reachable that way can be checked. A null app id, a loader other than BDJClassLoader, or a
     * SecurityException all give false.
     */
    private static boolean isCertTrusted(AppID appId, String certfile) {
        boolean isTrusted = false;
        try {
            if (appId != null) {
                Application bdjapp = (Application) AppsDatabase.getAppsDatabase().getAppProxy(appId);
                ClassLoader loader = bdjapp.getClassLoader();
                if (loader instanceof BDJClassLoader) {
                    isTrusted = isUrlSigned(loader.getResource(certfile));
                } else {
                    Log.warning(ENTNAME, "No BD-J classloader for: " + appId);
                }
            }
        } catch (SecurityException e) {
            Log.warning(ENTNAME, "Cert not trusted: " + certfile);
            Log.warning(ENTNAME, "Because of: " + e);
        }
        if (!isTrusted) {
            Log.warning(ENTNAME, "Untrusted cert file:" + certfile);
        }
        return isTrusted;

    }

    /**
     * Answers whether any certificate file exists for the app, without checking signatures. OID
     * 0x1A and AID 0x2 give the prefix dvb.tls.1a.2. The exact names dvb.tls.1a.2.0,
     * dvb.tls.1a.2.1 and dvb.tls.1a.2 are tried first, then the directory is scanned for any name
     * starting with dvb.tls.1a.2 followed by a dot.
     */
    public static boolean hasCertPaths(AppID appId) {
        File certFile;

        StringBuffer fileName = new StringBuffer("dvb.tls.");
        fileName.append(Integer.toHexString(appId.getOID()).toLowerCase());
        fileName.append(".");
        fileName.append(Integer.toHexString(appId.getAID()).toLowerCase());
        String certFilePrefix = fileName.toString();

        String[] suffixes = new String[]{".0", ".1", ""};
        for (int i = 0; i < suffixes.length; i++) {
            certFile = new File(certFilePrefix + suffixes[i]);
            if (certFile.exists()) {
                return true;
            }
        }

        File base = new File(".");
        String[] files = base.list();
        if ((files == null) || (files.length <= 0)) {
            Log.warning(ENTNAME,
                    "base dir has no entries. Entries=" + files + ", for dir=" + base.getAbsolutePath());
        }
        for (int i = 0; (files != null) && (i < files.length); i++) {
            Log.info(ENTNAME, "TLS cert file" + files[i]);
            // The added dot keeps AID 0x2 from matching files of AID 0x20 and similar.
            if (files[i].startsWith(certFilePrefix + ".")) {
                return true;
            }
        }

        return false;
    }

    /**
     * File.list returns null when the path is not a directory or cannot be read. That case becomes
     * an empty array, so callers can loop without a null check.
     */
    private static final String[] privilegedDirList(final File dir) {

        return (String[]) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                String[] s = dir.list();
                if (s == null)
                    s = new String[0];
                return s;
            }
        });
    }

    private static final X509Certificate privilegedCreateCert(final String path) {

        return (X509Certificate) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return createCert(path);
            }
        });
    }

    /**
     * The prefix here already ends in a dot. Files that are trusted but fail to parse are left
     * out, so the array may be empty. Its order follows the directory listing.
     */
    public static X509Certificate[] getTrustedCertificates(AppID appId) {
        StringBuffer fileName = new StringBuffer("dvb.tls.");
        fileName.append(Integer.toHexString(appId.getOID()).toLowerCase());
        fileName.append(".");
        fileName.append(Integer.toHexString(appId.getAID()).toLowerCase());
        fileName.append(".");

        String certFilePrefix = fileName.toString();

        Vector certs = new Vector();

        String[] files = privilegedDirList(new File("."));
        for (int i = 0; i < files.length; i++) {
            if (files[i].startsWith(certFilePrefix)) {
                if (isCertTrusted(appId, files[i])) {
                    X509Certificate cert = privilegedCreateCert(files[i]);
                    if (cert != null) {
                        certs.add(cert);
                    }
                    Log.info(ENTNAME, "TLS cert path found: " + files[i]);
                }
            }
        }
        X509Certificate[] retval = new X509Certificate[certs.size()];
        certs.copyInto(retval);
        return retval;
    }

    /**
     * Returns null after logging on any open, read or parse error. The stream is set to null only
     * after a successful close, so a non-null stream at the end means closing failed, and that is
     * logged too.
     */
    public static X509Certificate createCert(String path) {
        X509Certificate cert = null;
        Exception exception = null;
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(path);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The file starts with 5 extra bytes before the certificate data;
            // skip them.
            inStream.read();
            inStream.read();
            inStream.read();
            inStream.read();
            inStream.read();
            cert = (X509Certificate) cf.generateCertificate(inStream);

        } catch (FileNotFoundException e) {
            // Unable to open certificate file
            exception = e;

        } catch (CertificateException e) {
            // Certificate is not valid
            exception = e;
        } catch (IOException e) {
            exception = e;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                    inStream = null;
                } catch (IOException e) {
                }
            }
        }
        if (exception != null || inStream != null) {
            Log.warning(ENTNAME, "createAppCert error for path" + path);
            Log.warning(ENTNAME, " exception = " + exception + "message = "
                    + (exception == null ? null : exception.getMessage()));
            Log.warning(ENTNAME, " inStream = " + inStream);
        }
        return cert;
    }
}
