package javax.media;

/**
 * Posted when a Controller has been closed; the message tells why, if known.
 */
public class ControllerClosedEvent extends ControllerEvent {

    protected String message;

    public ControllerClosedEvent(Controller controller) {
        super(controller);
        this.message = "";
    }

    public ControllerClosedEvent(Controller controller, String message) {
        super(controller);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
