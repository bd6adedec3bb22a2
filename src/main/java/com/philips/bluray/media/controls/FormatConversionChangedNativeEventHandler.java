/*
 * Wraps each native format conversion value in an event and hands it to the handler's listener
 * manager for dispatch to registered listeners.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

public class FormatConversionChangedNativeEventHandler extends NativeEventHandler {
    /**
     * Notifies all listeners that the format conversion has changed.
     */
    public final void postEvent(int formatConversion) {
        FormatConversionChangedNativeEvent event = new FormatConversionChangedNativeEvent(this, formatConversion);
        getListenerManager().dispatchEvent(event);
    }

    /**
     * The returned name ties this handler to its native event.
     */
    protected String getNativeEventName() {
        return "media_formatConversionChange";
    }
}
