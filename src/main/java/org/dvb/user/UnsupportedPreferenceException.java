package org.dvb.user;

/**
 * Thrown when a preference is not supported by the platform.
 */
public class UnsupportedPreferenceException extends Exception {

    public UnsupportedPreferenceException() {
        super();
    }

    public UnsupportedPreferenceException(String message) {
        super(message);
    }
}
