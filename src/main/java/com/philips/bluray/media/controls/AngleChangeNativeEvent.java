/*
 * Immutable event that carries an angle number as an int from a native event handler. toString
 * lists the class name, source and angle, for example ...[source=...,angle=2]; the value is not
 * range-checked.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

public final class AngleChangeNativeEvent extends EventObject {
    private final int angle;

    public AngleChangeNativeEvent(NativeEventHandler aSource, int aAngle) {
        super(aSource);
        this.angle = aAngle;
    }

    public int getAngle() {
        return angle;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(",angle=").append(angle).append("]").toString();
    }
}
