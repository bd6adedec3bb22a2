/*
 * Signals a null or incomplete connection target; getMessage returns the stored text, or null when
 * none was given.
 */
package org.dvb.net.rc;

public class IncompleteTargetException extends Exception {

	private final String reasonMessage;

    public IncompleteTargetException() {
        reasonMessage = null;
    }

    public IncompleteTargetException(String message) {
        reasonMessage = message;
    }

    public String getMessage() {
        return reasonMessage;
    }
}
