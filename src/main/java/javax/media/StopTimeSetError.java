package javax.media;

/**
 * A stop time was set while one is already set.
 */
public class StopTimeSetError extends MediaError {

    public StopTimeSetError() {
        super();
    }

    public StopTimeSetError(String reason) {
        super(reason);
    }
}
