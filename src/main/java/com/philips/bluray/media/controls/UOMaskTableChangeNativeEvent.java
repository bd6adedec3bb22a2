package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * Event class to notify of a change of the UO mask table. It carries no table; the control reads
 * the new table back from the native layer.
 */
public final class UOMaskTableChangeNativeEvent extends EventObject {

    /**
     * Create an UOMaskTableChangeNativeEvent object.
     *
     * @param source the managed object responsible for sending out the event
     */
    public UOMaskTableChangeNativeEvent (NativeEventHandler source) {
        super (source);
    }

    /**
     * Returns a String representation of this object.
     *
     * @return the String representation of this object.
     */
    public String toString () {
        return getClass ().getName () + "[source=" + this.source + "]";
    }
}
