package javax.media;

/**
 * A method was called that is not allowed on a started Clock.
 */
public class ClockStartedError extends MediaError {

    public ClockStartedError() {
        super();
    }

    public ClockStartedError(String reason) {
        super(reason);
    }
}
