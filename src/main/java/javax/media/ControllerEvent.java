/*
 * Base event whose source is a Controller; getSourceController casts the EventObject source back
 * to that type.
 */
package javax.media;

import java.util.EventObject;

public class ControllerEvent extends EventObject implements MediaEvent {

    public ControllerEvent(Controller controller) {
        super(controller);
    }

    public Controller getSourceController() {
        return (Controller) getSource();
    }
}
