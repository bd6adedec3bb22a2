/*
 * Wraps a native aspect-ratio value in an AspectRatioChangedNativeEvent sourced from this handler.
 * It then dispatches the event through the listener manager given by the base class.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

public class AspectRatioChangedNativeEventHandler extends NativeEventHandler {

    public AspectRatioChangedNativeEventHandler() {
    }

    public final void postEvent(int aAspectRatio) {
        AspectRatioChangedNativeEvent aEvent = new AspectRatioChangedNativeEvent(this, aAspectRatio);
        getListenerManager().dispatchEvent(aEvent);
    }

    protected String getNativeEventName() {
        return "media_aspectRatioChange";
    }
}
