package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * The Listener type for the PlaybackPlayItemNativeEvent.
 */
public interface PlaybackPlayItemNativeEventListener extends EventListener {

    /**
     * Called if the Player is reaching a new Play Item.
     *
     * @param event The event.
     */
    void playItemReached(PlaybackPlayItemNativeEvent event);
}
