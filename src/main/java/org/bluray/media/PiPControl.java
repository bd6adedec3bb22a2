/*
 * Adds stream selection, display and full-screen switches, and PiPStatusListener registration to
 * the DVB video presentation control, for the secondary video.
 */
package org.bluray.media;

import org.dvb.media.VideoPresentationControl;

/**
 * Controls the Picture-in-Picture (secondary) video.
 */
public interface PiPControl extends VideoPresentationControl {

    /**
     * Declares the checked StreamNotAvailableException, as the audio and subtitle controls do.
     */
    void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;

    int getCurrentStreamNumber();

    void setDisplay(boolean display);

    boolean getDisplay();

    void setFullScreen(boolean value);

    boolean getFullScreen();

    boolean getIsSyncedDuringTrickPlay();

    void addPiPStatusListener(PiPStatusListener listener);

    void removePiPStatusListener(PiPStatusListener listener);
}
