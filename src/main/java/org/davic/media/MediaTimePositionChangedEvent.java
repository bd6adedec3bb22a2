package org.davic.media;

import javax.media.Controller;
import javax.media.StopEvent;
import javax.media.Time;

/**
 * Posted when the media time position of a player has been changed.
 */
public class MediaTimePositionChangedEvent extends StopEvent {

    public MediaTimePositionChangedEvent(Controller source, int previous, int current, int target, Time mediaTime) {
        super(source, previous, current, target, mediaTime);
    }
}
