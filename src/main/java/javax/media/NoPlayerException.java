package javax.media;

/**
 * No Player can be found for the source.
 */
public class NoPlayerException extends MediaException {

    public NoPlayerException() {
        super();
    }

    public NoPlayerException(String reason) {
        super(reason);
    }
}
