package org.bluray.media;

/**
 * The requested stream is not available.
 */
public class StreamNotAvailableException extends Exception {

    public StreamNotAvailableException() {
        super();
    }

    public StreamNotAvailableException(String reason) {
        super(reason);
    }
}
