package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * Event class to notify of a media UO being masked.
 */
public final class UOMaskedUONativeEvent extends EventObject {

    /**
     * The position of the UO in the UO mask table.
     */
    private final int position;

    /**
     * Create an UOMaskedUONativeEvent object.
     *
     * @param source the managed object responsible for sending out the event
     * @param position the position of the UO in the UO mask table
     */
    public UOMaskedUONativeEvent (NativeEventHandler source, int position) {
        // The source is the native event handler, not the control that later forwards the event.
        super (source);
        // The position is not range-checked here; UOMaskTableControlImpl drops values outside
        // 0..63.
        this.position = position;
    }

    /**
     * Retrieve the position in the mask table of the UO.
     *
     * @return the position
     */
    public int getPosition () {
        return this.position;
    }

    /**
     * Returns a String representation of this object.
     *
     * @return the String representation of this object.
     */
    public String toString () {
        return getClass ().getName ()
            + "[source="
            + this.source + ",position=" + this.position + "]";
    }
}
