package javax.media;

/**
 * Posted when a Controller has become Prefetched.
 */
public class PrefetchCompleteEvent extends TransitionEvent {

    public PrefetchCompleteEvent(Controller controller, int previousState, int currentState, int targetState) {
        super(controller, previousState, currentState, targetState);
    }
}
