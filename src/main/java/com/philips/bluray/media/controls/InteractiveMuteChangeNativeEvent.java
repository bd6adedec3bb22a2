package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * Native event telling that the interactive mute state of a player changed.
 */
public final class InteractiveMuteChangeNativeEvent extends EventObject {
    /**
     * Fixed at construction: the event never changes after it is posted.
     */
    private final boolean mute;
    private final int playerID;

    /**
     * Create Event
     */

    public InteractiveMuteChangeNativeEvent(NativeEventHandler source, boolean muteon, int playerID) {
        // The source must be the posting NativeEventHandler, so listeners can tell which handler
        // raised it.
        super(source);
        mute = muteon;
        this.playerID = playerID;
    }

    /**
     * get mute on indication flag
     * 
     * @return true if mute on 
     */
    public boolean getMute() {
        return mute;
    }

    /**
     * Get player id
     * 
     * @return player id
     */
    public int getPlayerID() {
        return playerID;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Lists source, mute and playerID, the full state of the event.
        return getClass().getName() + "[source=" + source + ",mute=" + mute + ",playerID=" + playerID + ']';
    }
}
