package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * A handler for native events on the gain of the interactive audio stream.
 */
public class InteractiveAudioGainChangeNativeEventHandler extends NativeEventHandler {

    /**
     * Called from the native layer to post an interactive audio gain change native event.
     *
     * @param dB The new interactive audio gain, in decibels.
     * @param playerID The id of the player whose gain changed.
     */
    public final void postEvent( float dB, int playerID ) {

        // The handler itself is the event source. Every listener receives the event whatever its
        // player, so listeners filter on playerID.
        InteractiveAudioGainChangeNativeEvent newEvent = new InteractiveAudioGainChangeNativeEvent( this, dB, 
                playerID);
        getListenerManager().dispatchEvent( newEvent );
    }

    /**
     * @inheritDoc
     */
    protected String getNativeEventName() {
        // Identifies this event type to the native event mechanism.
        return "media_interactiveAudioGainChange";
    }
}
