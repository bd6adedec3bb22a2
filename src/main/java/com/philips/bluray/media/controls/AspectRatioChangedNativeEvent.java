/*
 * Immutable event that carries an aspect-ratio value as an int from a native event handler.
 * toString gives the class name, source and value, for example ...[source=...,aspectRatio=2]; the
 * int is passed through unchecked.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

public final class AspectRatioChangedNativeEvent extends EventObject {
    private final int aspectRatio;

    public AspectRatioChangedNativeEvent(NativeEventHandler aSource, int aAspectRatio) {
        super(aSource);
        this.aspectRatio = aAspectRatio;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(",aspectRatio=").append(aspectRatio).append("]").toString();
    }
}
