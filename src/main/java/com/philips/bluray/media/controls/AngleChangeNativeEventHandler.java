/*
 * Wraps a native angle value in an AngleChangeNativeEvent whose source is this handler. It then
 * dispatches the event through the base class's listener manager.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

public class AngleChangeNativeEventHandler extends NativeEventHandler {

    public AngleChangeNativeEventHandler() {
    }

    public final void postEvent(int aAngle) {
        AngleChangeNativeEvent aEvent = new AngleChangeNativeEvent(this, aAngle);
        getListenerManager().dispatchEvent(aEvent);
    }

    protected String getNativeEventName() {
        return "media_angleChange";
    }

}
