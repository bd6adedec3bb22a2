/*
 * Turns native interactive mute change notifications into InteractiveMuteChangeNativeEvent objects
 * and passes them to this handler's listener manager for dispatch.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Event handler native proxy.
 */
public class InteractiveMuteChangeNativeEventHandler extends NativeEventHandler {

    public final void postEvent(boolean muteOn, int playerID) {
        // The handler itself becomes the event source.
        InteractiveMuteChangeNativeEvent event = new InteractiveMuteChangeNativeEvent(this, muteOn, playerID);

        getListenerManager().dispatchEvent(event);
    }

    protected String getNativeEventName() {
        return "media_interactiveMuteChange";
    }
}
