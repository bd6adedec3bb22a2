package javax.media;

/**
 * Posted when a started Controller stops to restart, e.g. after setMediaTime.
 */
public class RestartingEvent extends StopEvent {

    public RestartingEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime) {
        super(controller, previousState, currentState, targetState, mediaTime);
    }
}
