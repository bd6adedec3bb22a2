package javax.media;

/**
 * Posted when a Controller closed because a resource it needs is not available.
 */
public class ResourceUnavailableEvent extends ControllerErrorEvent {

    public ResourceUnavailableEvent(Controller controller) {
        super(controller);
    }

    public ResourceUnavailableEvent(Controller controller, String message) {
        super(controller, message);
    }
}
