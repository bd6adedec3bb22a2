package javax.media;

/**
 * A Clock is stopped when it must be started.
 */
public class ClockStoppedException extends MediaException {

    public ClockStoppedException() {
        super();
    }

    public ClockStoppedException(String reason) {
        super(reason);
    }
}
