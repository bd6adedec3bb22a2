package com.philips.bluray.media.controls;

import java.util.EventObject;

/**
 * Callback Event structure
 */
public class MediaTimeNativeEvent extends EventObject {

    /**
     * The id given to MediaNativeLayer.registerMediaTimeEvent when the time was registered.
     */
    private int id;
    private long eventTime;

    /**
     * Create event
     * 
     * @param source requesting object
     * @param millis time in native frame
     * @param id identification
     */
    public MediaTimeNativeEvent(Object source, long millis, int id) {
        // The argument order is millis before id, the reverse of
        // MediaTimeNativeEventHandler.postEvent.
        super(source);

        eventTime = millis;
        this.id = id;
    }

    /**
     * get the reached media time
     * 
     * @return media time in milliseconds
     */
    public long getEventTime() {
        return eventTime;
    }

    /**
     * Get me request id
     * 
     * @return id reference
     */
    public int getId() {
        return id;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getClass().getName() + "[source=" + source + ",id=" + id + ",mediaTime=" + eventTime + ']';
    }
}
