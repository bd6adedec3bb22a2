package com.philips.bluray.security.certificate;

import java.security.GeneralSecurityException;

/**
 * Thrown when the root certificate list has no usable root certificate for a disc.
 */
public class RCLException extends GeneralSecurityException {

    public RCLException(String msg) {
        super(msg);
    }
}
