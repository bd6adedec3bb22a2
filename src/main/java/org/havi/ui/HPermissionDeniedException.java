package org.havi.ui;

/**
 * Thrown when a screen device is used without holding its reservation.
 */
public class HPermissionDeniedException extends Exception {

    public HPermissionDeniedException() {
        super();
    }

    public HPermissionDeniedException(String message) {
        super(message);
    }
}
