/*
 * Event object that carries only its native event handler source and no other data.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

public class EndOfMediaNativeEvent extends EventObject {
    public EndOfMediaNativeEvent(NativeEventHandler source) {
        super(source);
    }

    /**
     * Returns a fixed label, leaving out the source that EventObject's default toString would
     * include.
     */
    public String toString() {
        return "EndOfMediaNativeEvent";
    }
}
