package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Event handler class to notify when a user operation has been masked in the media player.
 */
public class UOMaskedUONativeEventHandler extends NativeEventHandler {
    /**
     * Notify all listeners by posting a UOMaskedUONativeEvent to the native listener manager.
     *
     * @param position the position of the UO being masked in the UO mask table
     */
    public final void postEvent (int position) {
        // The position from native is passed on unchanged to every registered listener.
        UOMaskedUONativeEvent event = new UOMaskedUONativeEvent (this, position);
        this.getListenerManager ().dispatchEvent (event);
    }

    /**
     * Retrieve the native event name associated with this event handler.
     *
     * @return the name of the native event
     */
    protected String getNativeEventName () {
        // This name ties the handler to its native event, so it must match the name used on the
        // native side.
        return "media_UOMaskedUO";
    }
}
