/*
 * Transition event for a stop that adds the media time at which the controller stopped; it has no
 * time-base time, so its toString lists only the source and the mediaTime.
 */
package javax.media;

public class StopEvent extends TransitionEvent {

    private final Time mediaTime;

    public String toString() {
        return new StringBuffer().append(getClass().toString()).append("[source=").append(source)
                .append(", mediaTime=").append(mediaTime).append("]").toString();
    }

    public Time getMediaTime() {
        return mediaTime;
    }

    public StopEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime) {
        super(controller, previousState, currentState, targetState);
        this.mediaTime = mediaTime;
    }

}
