package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * A listener interface used for receiving notifications of native events on the panning of
 * the interactive audio stream.
 */
public interface InteractiveAudioPanningChangeNativeEventListener extends EventListener {

    /**
     * Receives notification that the panning of the interactive audio stream has been changed.
     *
     * @param event A native event detailing the change in interactive audio panning.
     */
    void panningChange(InteractiveAudioPanningChangeNativeEvent event);
}
