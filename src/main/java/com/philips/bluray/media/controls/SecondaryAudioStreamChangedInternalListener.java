package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * The listener for the SecondaryAudioControl events.
 */
public interface SecondaryAudioStreamChangedInternalListener
    extends EventListener {
    /**
     * Process the SecondaryAudioStreamChangedInternalEvent.
     *
     * @param event The SecondaryAudioStreamChangedInternalEvent.
     */
    void secondaryAudioStreamChanged(
            SecondaryAudioStreamChangedInternalEvent event);
}
