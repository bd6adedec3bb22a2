package javax.media;

import java.util.EventListener;

/**
 * Receives the events a Controller posts.
 */
public interface ControllerListener extends EventListener {

    void controllerUpdate(ControllerEvent event);
}
