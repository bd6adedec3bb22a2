/*
 * Signals a refused remote-connection operation; getMessage returns the constructor's text, or
 * null when built without one.
 */
package org.dvb.net.rc;

public class PermissionDeniedException extends Exception {
    private final String reasonMessage;

    public PermissionDeniedException() {
        reasonMessage = null;
    }

    public PermissionDeniedException(String message) {
        reasonMessage = message;
    }

    public String getMessage() {
        return reasonMessage;
    }
}
