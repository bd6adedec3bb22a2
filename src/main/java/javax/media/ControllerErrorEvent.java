package javax.media;

/**
 * Posted when a Controller closed because of an error.
 */
public class ControllerErrorEvent extends ControllerClosedEvent {

    public ControllerErrorEvent(Controller controller) {
        super(controller);
    }

    public ControllerErrorEvent(Controller controller, String message) {
        super(controller, message);
    }
}
