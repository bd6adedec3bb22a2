package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * A handler for native events on the panning of the interactive audio stream.
 */
public class InteractiveAudioPanningChangeNativeEventHandler
  extends NativeEventHandler {

    /**
     * Called from the native layer to post an interactive audio panning change native event.
     *
     * @param leftRight The new left/right panning position.
     * @param frontRear The new front/rear panning position.
     * @param playerID The id of the player whose panning changed.
     */
    public final void postEvent( float leftRight, float frontRear, int playerID ) {

        // The handler is the event source, and the native left/right, front/rear order is kept as
        // the constructor expects.
        InteractiveAudioPanningChangeNativeEvent newEvent = new InteractiveAudioPanningChangeNativeEvent(
                this, leftRight, frontRear, playerID );
        // Every registered listener receives it regardless of player, so listeners filter on
        // playerID.
        getListenerManager().dispatchEvent( newEvent );
    }

    /**
     * @inheritDoc
     */
    protected String getNativeEventName() {
        // Identifies this event type to the native event mechanism.
        return "media_interactiveAudioPanningChange";
    }
}
