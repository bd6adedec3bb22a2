package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Event handler native proxy.
 */
public class PanningChangeNativeEventHandler extends NativeEventHandler {

    /**
     * Posts the event to the registered listeners. Called from native code.
     * 
     * @param leftRight left/right panning value
     * @param frontRear front/rear panning value
     */
    public final void postEvent(float leftRight, float frontRear) {
        // The event source is this handler, and dispatch goes through its own listener manager.
        PanningChangeNativeEvent event = new PanningChangeNativeEvent(this, leftRight, frontRear);
        getListenerManager().dispatchEvent(event);
    }

    /**
     * Native event name this handler is bound to.
     */
    protected String getNativeEventName() {
        return "media_panningChange";
    }
}
