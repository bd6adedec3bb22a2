package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/** Dispached when the gain of an audiocontrol changes. */
public final class GainDBChangeNativeEvent extends EventObject {

    /** The audiostream / overall gain to be adapted. streamType
     */
    private final int streamType;

    /** The new gain db. */
    private final float dB;

    /**
     * Instantiates a change gain event.
     *
     * @param source the source
     * @param streamType the stream type
     * @param dB the new gain db
     */
    public GainDBChangeNativeEvent(NativeEventHandler source, int streamType, float dB) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.dB = dB;
        this.streamType = streamType;
    }

    /**
     * Retrieves the stream type that needs gain adapted.
     *
     * @return streamType
     */
    public int getStreamType() {
        return streamType;
    }

    /**
     * Gets the db.
     *
     * @return db
     */
    public float getDb() {
        // The gain as reported by native. GainControlAuxiliaryImpl subtracts the overall offset
        // from it before storing it.
        return dB;
    } /* getDb() */

    /**
     * Overloaded method.
     *
     * @see java.util.EventObject.toString()
     *
     */
    public String toString() {
        return getClass().getName()
					+ "[source=" + source + ",streamType=" + streamType
					+ ",dB=" + dB + "]";
    } /* toString() */

} /* class GainDBChangeNativeEvent */
