package com.philips.bluray.security;

import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.cert.Certificate;

/**
 * The code source of classes an xlet's BDJClassLoader defines. Besides the class path entry and
 * its certificates it names the xlet's main jar, whose signature blocks and permission request
 * file decide what the xlet may do.
 */
public class BDJCodeSource extends CodeSource {

    private final String mainPath;

    private final String mainClassPath;

    /**
     * What BDJPolicy grants this code, worked out on first use.
     */
    PermissionCollection permissions = null;

    public BDJCodeSource(URL url, Certificate[] certs, String mainPath, String mainClassPath) {
        super(url, certs);
        this.mainPath = mainPath;
        this.mainClassPath = mainClassPath;
    }

    /**
     * The main jar of the xlet as "file:" plus its absolute path; the key under which
     * CertificateHandler keeps its signature blocks.
     */
    public String getMainPath() {
        return mainPath;
    }

    /**
     * The directory the platform unpacked the main jar into (the xlet's base directory), or null
     * when unknown.
     */
    public String getMainClassPath() {
        return mainClassPath;
    }
}
