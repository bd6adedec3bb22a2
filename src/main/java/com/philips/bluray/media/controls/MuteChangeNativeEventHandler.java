package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Event handler native proxy.
 */
public class MuteChangeNativeEventHandler extends NativeEventHandler {

    /**
     * Posts the event to the registered listeners. Called from native code.
     * 
     * @param streamType StreamType for which the state has changed
     * @param mute the mute value
     */
    public final void postEvent(int streamType,
            boolean mute) {
        // The event source is this handler, and dispatch goes through its own listener manager.
        MuteChangeNativeEvent event = new MuteChangeNativeEvent(this, streamType, mute);

        getListenerManager().dispatchEvent(event);
    }

    /**
     * Native event name this handler is bound to.
     */
    protected String getNativeEventName() {
        return "media_muteChange";
    }
}
