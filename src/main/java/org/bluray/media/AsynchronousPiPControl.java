package org.bluray.media;

import javax.media.Time;

/**
 * Controls a Picture-in-Picture video that plays apart from the primary video.
 */
public interface AsynchronousPiPControl extends PiPControl {

    void start();

    void stop();

    void pause();

    boolean resume();

    Time getElapsedTime();
}
