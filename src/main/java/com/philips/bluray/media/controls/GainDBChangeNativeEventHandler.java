package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Consumes GainDBChange events from the native level and passes the events
 * to all registered listeners.
 */
public class GainDBChangeNativeEventHandler extends NativeEventHandler {

    /**
     * Creates a GainDBChangeNativeEvent with the provided
     * values and dispatches it to all interested listeners.
     *
     * @param streamType the stream to change the gain for
     * @param dB the gain to be set
     */
    public final void postEvent(int streamType, float dB) {
        // One event per native post, dispatched to every listener registered with this handler's
        // manager.
        GainDBChangeNativeEvent event =  new GainDBChangeNativeEvent(this, streamType, dB);
        getListenerManager().dispatchEvent(event);
    }

    /**
     * The name of the native event posted by this event handler.
     *
     * @return String name of the event that is consumed by this handler.
     *
     */
    protected String getNativeEventName() {
        // Identifies the native event that this handler consumes.
        return "media_gainDBChange";
    }
} /* GainDBChangeNativeEventHandler */
