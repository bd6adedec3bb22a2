package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * Posted when a resource the player needs has been taken away; the player stays in its state but presents nothing.
 */
public class ResourceWithdrawnEvent extends ControllerEvent {

    public ResourceWithdrawnEvent(Controller source) {
        super(source);
    }
}
