package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * Posted when a resource that was withdrawn has been given back to the player.
 */
public class ResourceReturnedEvent extends ControllerEvent {

    public ResourceReturnedEvent(Controller source) {
        super(source);
    }
}
