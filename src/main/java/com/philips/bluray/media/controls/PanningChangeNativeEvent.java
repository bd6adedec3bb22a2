package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * Native event telling that the audio panning changed.
 */
public final class PanningChangeNativeEvent extends EventObject {

    /** The FrontRear. */
    private final float frontRear;
    /** The leftRight. */
    private final float leftRight;

    /**
     * Create Event
     */

    public PanningChangeNativeEvent(NativeEventHandler source, float leftRight, float frontRear) {
        // The argument order is leftRight, then frontRear, matching postEvent. Both are fixed
        // after construction.
        super(source);

        this.frontRear = frontRear;
        this.leftRight = leftRight;
    }

    /**
     * @return Returns the left/right value.
     */
    public float getLeftRight() {
        return leftRight;
    }

    /**
     * @return Returns the front/rear value.
     */
    public float getFrontRear() {
        return frontRear;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Lists source, leftRight and frontRear, the full state of the event.
        return getClass().getName() + "[source=" + source + ",leftRight=" + leftRight + ",frontRear="
               + frontRear + ']';
    }
}
