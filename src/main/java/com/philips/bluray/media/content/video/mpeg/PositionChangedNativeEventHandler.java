/*
 * Turns a native position report into a PositionChangedNativeEvent with this handler as its
 * source. It then passes the event to the listener manager supplied by the base handler class,
 * which dispatches it.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.nativeevents.NativeEventHandler;

public class PositionChangedNativeEventHandler extends NativeEventHandler {

    public PositionChangedNativeEventHandler() {
    }

    public final void postEvent(long aPosition) {
        PositionChangedNativeEvent aEvent = new PositionChangedNativeEvent(this, aPosition);
        getListenerManager().dispatchEvent(aEvent);
    }

    protected String getNativeEventName() {
        return "media_positionChanged";
    }
}
