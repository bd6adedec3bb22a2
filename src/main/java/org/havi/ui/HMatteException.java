package org.havi.ui;

/**
 * Thrown when a matte cannot be set; this platform supports no mattes.
 */
public class HMatteException extends Exception {

    public HMatteException() {
        super();
    }

    public HMatteException(String message) {
        super(message);
    }
}
