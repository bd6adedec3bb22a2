package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * The NativeEventListener for the SecondaryAudioControl.
 */
public interface SecondaryAudioStreamChangedNativeEventListener extends
    EventListener {

    /**
     * Process the SecondaryAudioStreamChangedNativeEvent.
     *
     * @param event The SecondaryAudioStreamChangedNativeEvent.
     */
    void secondaryAudioStreamChanged(SecondaryAudioStreamChangedNativeEvent
            event);
}
