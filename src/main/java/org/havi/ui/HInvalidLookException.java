package org.havi.ui;

/**
 * Thrown when a look does not suit the component it is set on.
 */
public class HInvalidLookException extends Exception {

    public HInvalidLookException() {
        super();
    }

    public HInvalidLookException(String message) {
        super(message);
    }
}
