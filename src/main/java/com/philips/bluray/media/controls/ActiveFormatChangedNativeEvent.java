/*
 * Immutable event that carries an active-format value as an int, raised by a native event handler.
 * toString gives the class name, source and value, for example
 * ...ActiveFormatChangedNativeEvent[source=...,activeFormat=3].
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

public final class ActiveFormatChangedNativeEvent extends EventObject {
    private final int activeFormat;

    public ActiveFormatChangedNativeEvent(NativeEventHandler aSource, int aActiveFormat) {
        super(aSource);
        this.activeFormat = aActiveFormat;
    }

    public int getActiveFormat() {
        return activeFormat;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(",activeFormat=").append(activeFormat).append("]").toString();
    }
}
