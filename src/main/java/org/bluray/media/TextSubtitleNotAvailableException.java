package org.bluray.media;

/**
 * The current subtitle is not a text subtitle.
 */
public class TextSubtitleNotAvailableException extends Exception {

    public TextSubtitleNotAvailableException() {
        super();
    }

    public TextSubtitleNotAvailableException(String reason) {
        super(reason);
    }
}
