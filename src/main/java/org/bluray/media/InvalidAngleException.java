package org.bluray.media;

/**
 * The requested angle is not available.
 */
public class InvalidAngleException extends Exception {

    public InvalidAngleException() {
        super();
    }

    public InvalidAngleException(String reason) {
        super(reason);
    }
}
