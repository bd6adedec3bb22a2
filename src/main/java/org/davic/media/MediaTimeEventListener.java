package org.davic.media;

import java.util.EventListener;

/**
 * Told when a media time registered with a MediaTimeEventControl is reached.
 */
public interface MediaTimeEventListener extends EventListener {

    void receiveMediaTimeEvent(MediaTimeEvent event);
}
