package javax.media;

/**
 * Posted when a Controller stopped at the end of its media.
 */
public class EndOfMediaEvent extends StopEvent {

    public EndOfMediaEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime) {
        super(controller, previousState, currentState, targetState, mediaTime);
    }
}
