/*
 * Wraps a reached media time as a MediaTimeNativeEvent and dispatches it through this handler's
 * listener manager.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Event handler native proxy for reached media times.
 */
public class MediaTimeNativeEventHandler extends NativeEventHandler {

    public final void postEvent(int id, long mediatime) {
        // The event constructor takes the time before the id, the reverse of postEvent's order.
        MediaTimeNativeEvent event = new MediaTimeNativeEvent(this, mediatime, id);
        getListenerManager().dispatchEvent(event);
    }

    protected String getNativeEventName() {
        return "media_mediaTimeReachedEvent";
    }
}
