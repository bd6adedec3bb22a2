package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * A listener interface used for receiving notifications of native events on the gain of
 * the current interactive audio stream.
 */
public interface InteractiveAudioGainChangeNativeEventListener extends EventListener {

    /**
     * Receives notification that the gain of the interactive audio stream
     * has been changed.
     *
     * @param event A native event detailing the change in interactive 
     *               audio gain.
     */
    void interactiveAudioGainChange(InteractiveAudioGainChangeNativeEvent event);
}
