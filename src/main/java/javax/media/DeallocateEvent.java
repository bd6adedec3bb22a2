package javax.media;

/**
 * Posted when a Controller has released its resources.
 */
public class DeallocateEvent extends StopEvent {

    public DeallocateEvent(Controller controller, int previousState, int currentState, int targetState, Time mediaTime) {
        super(controller, previousState, currentState, targetState, mediaTime);
    }
}
