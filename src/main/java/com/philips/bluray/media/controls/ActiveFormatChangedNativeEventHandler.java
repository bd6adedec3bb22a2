/*
 * Wraps a native active-format value in an ActiveFormatChangedNativeEvent sourced from this
 * handler. It then dispatches the event through the listener manager given by the base class.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

public class ActiveFormatChangedNativeEventHandler extends NativeEventHandler {

    public ActiveFormatChangedNativeEventHandler() {
    }

    public final void postEvent(int aActiveFormat) {
        ActiveFormatChangedNativeEvent aEvent = new ActiveFormatChangedNativeEvent(this, aActiveFormat);
        getListenerManager().dispatchEvent(aEvent);
    }

    protected String getNativeEventName() {
        return "media_activeFormatChange";
    }
}
