package javax.media;

/**
 * Posted when a Controller has become Realized.
 */
public class RealizeCompleteEvent extends TransitionEvent {

    public RealizeCompleteEvent(Controller controller, int previousState, int currentState, int targetState) {
        super(controller, previousState, currentState, targetState);
    }
}
