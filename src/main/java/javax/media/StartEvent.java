/*
 * Event for a controller state transition that also carries the media time and the time-base time
 * at which the start took effect; both times are stored as given, with no null check.
 */
package javax.media;

public class StartEvent extends TransitionEvent {

    private final Time mediaTime;

    private final Time timeBaseTime;

    public String toString() {
        return new StringBuffer().append(getClass().toString()).append("[source=").append(source)
                .append(", mediaTime=").append(mediaTime).append(", timeBaseTime=").append(timeBaseTime).append(
                        "]").toString();
    }

    public Time getMediaTime() {
        return mediaTime;
    }

    public Time getTimeBaseTime() {
        return timeBaseTime;
    }

    /**
     * The three state ints go unchanged to TransitionEvent, and nothing checks them against each
     * other or against the two times.
     */
    public StartEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime,
                      Time timeBaseTime) {
        super(controller, previousState, currentState, targetState);
        this.mediaTime = mediaTime;
        this.timeBaseTime = timeBaseTime;
    }

}
