package javax.media;

/**
 * A method was called that needs a prefetched Controller.
 */
public class NotPrefetchedError extends MediaError {

    public NotPrefetchedError() {
        super();
    }

    public NotPrefetchedError(String reason) {
        super(reason);
    }
}
