package org.davic.media;

/**
 * The caller is not authorized to do this.
 */
public class NotAuthorizedException extends Exception {

    public NotAuthorizedException() {
        super();
    }

    public NotAuthorizedException(String reason) {
        super(reason);
    }
}
