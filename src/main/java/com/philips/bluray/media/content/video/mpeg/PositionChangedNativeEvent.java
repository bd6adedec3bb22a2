/*
 * Immutable event that carries a playback position as a long, with the object that raised it as
 * its source; nothing here checks or converts the value.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

public class PositionChangedNativeEvent extends EventObject {
    private final long fPosition;

    public PositionChangedNativeEvent(Object aSource, long aPosition) {
        super(aSource);
        this.fPosition = aPosition;
    }

    public long getPosition() {
        return this.fPosition;
    }

    /**
     * The result names only the position, for example PositionChangedNativeEvent[position=5000];
     * the source is left out.
     */
    public String toString() {
        StringBuffer logString = new StringBuffer();
        logString.append(new StringBuffer().append("PositionChangedNativeEvent[position=").append(this.fPosition).append("]").toString());
        return logString.toString();
    }
}
