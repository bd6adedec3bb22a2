/*
 * Base for controller events that report a state change, holding the previous, current and target
 * states as plain ints set once by the constructor; StartEvent and StopEvent extend it and replace
 * its toString with their own.
 */
package javax.media;

public class TransitionEvent extends ControllerEvent {

    private final int previousState;

    private final int currentState;

    private final int targetState;

    public String toString() {
        return new StringBuffer().append(getClass().toString()).append("[source=").append(source).append(
                ", previousState=").append(previousState).append(", currentState=").append(currentState).append(
                ", targetState=").append(targetState).append("]").toString();
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }

    public int getTargetState() {
        return targetState;
    }

    public TransitionEvent(Controller controller, int previousState, int currentState, int targetState) {
        super(controller);
        this.previousState = previousState;
        this.currentState = currentState;
        this.targetState = targetState;
    }

}
