package javax.media;

/**
 * Base of the checked media exceptions.
 */
public class MediaException extends Exception {

    public MediaException() {
        super();
    }

    public MediaException(String reason) {
        super(reason);
    }
}
