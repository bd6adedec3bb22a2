package javax.media;

/**
 * Base of the media errors.
 */
public class MediaError extends Error {

    public MediaError() {
        super();
    }

    public MediaError(String reason) {
        super(reason);
    }
}
