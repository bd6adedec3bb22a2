package org.bluray.media;

/**
 * The playlist is invalid or not accessible.
 */
public class InvalidPlayListException extends Exception {

    public InvalidPlayListException() {
        super();
    }

    public InvalidPlayListException(String reason) {
        super(reason);
    }
}
