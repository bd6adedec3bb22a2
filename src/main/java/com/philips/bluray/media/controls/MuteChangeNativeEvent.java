package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * Native event telling that the mute state of a stream type changed.
 */
public final class MuteChangeNativeEvent extends EventObject {

    /** The StreamType. */
    private final int streamType;
    /** The Mute. */
    private final boolean mute;

    /**
     * Create Event
     */

    public MuteChangeNativeEvent(NativeEventHandler source,
            int streamType,
            boolean mute) {
        // The source must be the posting NativeEventHandler. Both values are fixed after
        // construction.
        super(source);

        this.streamType = streamType;
        this.mute = mute;
    }

    /**
     * @return Returns the streamtype.
     */
    public int getStreamType() {
        return streamType;
    }

    /**
     * @return Returns the mutevalue.
     */
    public boolean getMute() {
        return mute;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Lists source, streamType and mute, the full state of the event.
        return getClass().getName() + "[source=" + source + ",streamType=" + streamType + ",mute=" + mute
               + ']';
    }
}
