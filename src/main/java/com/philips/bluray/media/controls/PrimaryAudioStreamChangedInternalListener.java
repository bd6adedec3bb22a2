package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * The listener for the PrimaryAudioControl events.
 */
public interface PrimaryAudioStreamChangedInternalListener extends
    EventListener {

    /**
     * Process the PrimaryAudioStreamChangedInternalEvent.
     *
     * @param event The PrimaryAudioStreamChangedInternalEvent.
     */
    void primaryAudioStreamChanged(PrimaryAudioStreamChangedInternalEvent
            event);
}
