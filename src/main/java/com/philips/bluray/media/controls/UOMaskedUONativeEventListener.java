package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Listener interface for media user operation masked events.
 */
public interface UOMaskedUONativeEventListener extends EventListener {
    /**
     * Sent as a result of a UO being masked in the player.
     *
     * @param event the native event holding the position of the masked UO
     */
    void uOMaskedUOChanged (UOMaskedUONativeEvent event);
}
