package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * Posted when a player starts to present media.
 */
public class MediaPresentedEvent extends ControllerEvent {

    public MediaPresentedEvent(Controller source) {
        super(source);
    }
}
