package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Event handler
 */
public class MediaSelectNativeEventHandler extends NativeEventHandler {

    /**
     * Posts a media select event to the registered listeners.
     * 
     * @param type Type
     * @param state State
     */
    public final void postEvent(int type, boolean state) {
        // The event source is this handler, and dispatch goes through its own listener manager.
        MediaSelectNativeEvent event = new MediaSelectNativeEvent(this, type, state);
        getListenerManager().dispatchEvent(event);
    }

    /**
     * Native event name this handler is bound to.
     */
    protected String getNativeEventName() {
        return "media_mediaSelectEvent";
    }
}
