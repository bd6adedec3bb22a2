package javax.tv.util;

/**
 * Signals that a timer specification could not be scheduled.
 */
public class TVTimerScheduleFailedException extends Exception {

    public TVTimerScheduleFailedException() {
        super();
    }

    public TVTimerScheduleFailedException(String s) {
        super(s);
    }
}
