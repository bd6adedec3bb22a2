package javax.media;

/**
 * Posted when a Controller stopped because data did not arrive in time.
 */
public class DataStarvedEvent extends StopEvent {

    public DataStarvedEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime) {
        super(controller, previousState, currentState, targetState, mediaTime);
    }
}
