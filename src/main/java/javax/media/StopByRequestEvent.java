package javax.media;

/**
 * Posted when a Controller stopped because stop was called.
 */
public class StopByRequestEvent extends StopEvent {

    public StopByRequestEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime) {
        super(controller, previousState, currentState, targetState, mediaTime);
    }
}
