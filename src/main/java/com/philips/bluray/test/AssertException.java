package com.philips.bluray.test;

/**
 * Thrown by Assert when a checked condition does not hold. Unchecked, so callers need not
 * declare it.
 */
public class AssertException extends RuntimeException {

    public AssertException(String msg) {
        super(msg);
    }
}
