/*
 * Handler for the native event named graphics_blitPerformed. postEvent wraps a context handle and
 * buffer index in a BlitPerformedNativeEvent sourced at this handler, then passes it to the
 * inherited listener manager for dispatch.
 */
package com.philips.bluray.ui;

import com.philips.util.nativeevents.NativeEventHandler;

public class BlitPerformedNativeEventHandler extends NativeEventHandler {

    /*
     * (non-Javadoc)
     * 
     * @see com.philips.util.nativeevents.NativeEventHandler#getNativeEventName()
     */
    protected String getNativeEventName() {
        return "graphics_blitPerformed";
    }

    public final void postEvent(long pFAAContext, int bufferIndex) {
        BlitPerformedNativeEvent event = new BlitPerformedNativeEvent(this,
                pFAAContext, bufferIndex);
        getListenerManager().dispatchEvent(event);
    }
}
