package javax.media;

/**
 * Posted when a Controller stopped at its stop time.
 */
public class StopAtTimeEvent extends StopEvent {

    public StopAtTimeEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime) {
        super(controller, previousState, currentState, targetState, mediaTime);
    }
}
