package com.philips.bluray.media.controls;

import java.util.EventObject;

/**
 * Native event telling that a stream was selected or deselected.
 */
public class MediaSelectNativeEvent extends EventObject {

    /** The stream type. */
    private final int streamType;

    private final boolean state;

    /**
     * Both values are fixed at construction and passed straight through from the native handler.
     */
    public MediaSelectNativeEvent(Object source, int streamType, boolean state) {
        super(source);
        this.streamType = streamType;
        this.state = state;
    }

    /**
     * Gets the stream type.
     * 
     * @return Returns the streamtype.
     */
    public int getStreamType() {
        return streamType;
    }

    /**
     * Get the state of the thing that changed
     * 
     * @return if its been selected or deselected
     */
    public final boolean getState() {
        // true when selected, false when deselected.
        return state;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getClass().getName() + "[source=" + source + ",streamType=" + streamType + ']';
    }
}
