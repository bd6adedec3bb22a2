package org.davic.media;

import javax.media.Control;
import javax.media.Time;

/**
 * Sets and reads the media time position of a player.
 */
public interface MediaTimePositionControl extends Control {

    Time setMediaTimePosition(Time mediaTime);

    Time getMediaTimePosition();
}
