package javax.media;

/**
 * A method was called that needs a realized Controller.
 */
public class NotRealizedError extends MediaError {

    public NotRealizedError() {
        super();
    }

    public NotRealizedError(String reason) {
        super(reason);
    }
}
