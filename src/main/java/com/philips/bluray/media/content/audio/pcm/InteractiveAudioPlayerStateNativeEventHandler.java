/*
 * Wraps the native event named by getNativeEventName into an
 * InteractiveAudioPlayerStateNativeEvent holding the state and native handler id. It then
 * dispatches that event through the inherited listener manager.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * InteractiveAudioPlayerStateNativeEventHandler.
 */
public class InteractiveAudioPlayerStateNativeEventHandler extends NativeEventHandler {

    public final void postEvent(int state, int nativeHandlerId) {
        // Create the InteractiveAudioPlayerStateNativeEvent (a Java object) and dispatch it.
        InteractiveAudioPlayerStateNativeEvent event = new InteractiveAudioPlayerStateNativeEvent(this, state,
                                                                                                  nativeHandlerId);
        getListenerManager().dispatchEvent(event);
    }

    protected String getNativeEventName() {
        return "media_interactiveAudioStateChange";
    }

}
