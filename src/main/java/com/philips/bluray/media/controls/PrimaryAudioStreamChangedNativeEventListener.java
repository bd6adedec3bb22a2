package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * The NativeEventListener for the PrimaryAudioControl.
 */
public interface PrimaryAudioStreamChangedNativeEventListener extends
    EventListener {

    /**
     * Process the PrimaryAudioStreamChangedNativeEvent.
     *
     * @param event The PrimaryAudioStreamChangedNativeEvent.
     */
    void primaryAudioStreamChanged(PrimaryAudioStreamChangedNativeEvent
            event);
}
