package org.davic.media;

import javax.media.Control;

/**
 * Asks to be told when playback reaches a media time (in nanoseconds).
 */
public interface MediaTimeEventControl extends Control {

    void notifyWhen(MediaTimeEventListener listener, long mediaTime);

    void notifyWhen(MediaTimeEventListener listener, long mediaTime, int id);
}
