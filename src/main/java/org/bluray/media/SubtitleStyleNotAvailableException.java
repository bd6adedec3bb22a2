package org.bluray.media;

/**
 * The requested subtitle style is not available.
 */
public class SubtitleStyleNotAvailableException extends Exception {

    public SubtitleStyleNotAvailableException() {
        super();
    }

    public SubtitleStyleNotAvailableException(String reason) {
        super(reason);
    }
}
