/*
 * Turns the native event named by getNativeEventName into an InteractiveAudioEndOfMediaNativeEvent
 * carrying the native handler id. It then dispatches that event through the listener manager
 * inherited from NativeEventHandler.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * InteractiveAudioEndOfMediaNativeEventHandler.
 */
public class InteractiveAudioEndOfMediaNativeEventHandler extends NativeEventHandler {

    public final void postEvent(int nativeHandlerId) {
        // Create the InteractiveAudioEndOfMediaNativeEvent (a Java object) and dispatch it.
        InteractiveAudioEndOfMediaNativeEvent event = new InteractiveAudioEndOfMediaNativeEvent(this,
                                                                                                nativeHandlerId);
        getListenerManager().dispatchEvent(event);
    }

    protected String getNativeEventName() {
        return "media_interactiveAudioEndOfMedia";
    }

}
