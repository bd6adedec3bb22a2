package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * This class implements a native PiP-status event.
 */
public final class PiPStatusNativeEvent extends EventObject {

    /** PiP availability of video stream. */
    private final boolean available;

    /**
     * Creates a new instance of <code>PiPStatusNativeEvent</code>.
     *
     * @param available PiP availability
     * @param source the source of the event
     */
    public PiPStatusNativeEvent(NativeEventHandler source, boolean available) {
        // The source is the native event handler that posted the event, not a control.
        super(source);

        // Immutable. The flag is fixed at construction.
        this.available = available;        
    }

    /**
     * Returns PiP availability.
     *
     * @return newly signaled PiP availability
     */
    public boolean isPiPAvailable() {
        return available;
    }

    public String toString() {
        return getClass().getName() + "[source=" + source + ",angle=" + available + "]";
    }
}
