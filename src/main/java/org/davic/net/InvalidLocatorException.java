package org.davic.net;

/**
 * Signals a locator that is not valid or cannot be built from the given values.
 */
public class InvalidLocatorException extends Exception {

    public InvalidLocatorException() {
        super();
    }

    public InvalidLocatorException(String s) {
        super(s);
    }
}
