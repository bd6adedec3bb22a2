package com.philips.bluray.jvmbi;

/**
 * Thrown when a PKCS#7 block cannot be parsed.
 */
public class PKCS7Exception extends Exception {

    public PKCS7Exception(String msg) {
        super(msg);
    }

    public PKCS7Exception(String msg, Throwable cause) {
        super(msg, cause);
    }
}
