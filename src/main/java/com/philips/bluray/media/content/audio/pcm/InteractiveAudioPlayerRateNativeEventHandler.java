/*
 * Wraps the native event named by getNativeEventName into an InteractiveAudioPlayerRateNativeEvent
 * holding the new rate and native handler id. It then dispatches that event through the inherited
 * listener manager.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * InteractiveAudioPlayerRateNativeEventHandler.
 */
public class InteractiveAudioPlayerRateNativeEventHandler extends NativeEventHandler {

    public final void postEvent(float rate, int nativeHandlerId) {
        // Create the InteractiveAudioPlayerRateNativeEvent (a Java object) and dispatch it.
        InteractiveAudioPlayerRateNativeEvent event = new InteractiveAudioPlayerRateNativeEvent(this, rate,
                                                                                                nativeHandlerId);
        getListenerManager().dispatchEvent(event);
    }

    protected String getNativeEventName() {
        return "media_interactiveAudioRateChange";
    }

}
