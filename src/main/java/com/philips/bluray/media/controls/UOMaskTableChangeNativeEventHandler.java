package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Class to handle native event UO masking table changed in native JMF
 */
public class UOMaskTableChangeNativeEventHandler extends NativeEventHandler {
    /**
     * Method post a new UOMaskTableChanged event to the application<BR>
     * It is called by the native layer<BR>
     */
    public final void postEvent() {
        UOMaskTableChangeNativeEvent uoMaskTableChangeEvent = new UOMaskTableChangeNativeEvent(this);
        // Called from the native layer; a new event object is created for every notification.
        getListenerManager().dispatchEvent(uoMaskTableChangeEvent);
    }

    /**
     * Returns the native event name<BR>
     * 
     * @return the native event name<BR>
     */
    protected String getNativeEventName() {
        // This name must match the name under which the native layer posts the event.
        return "media_UOMaskTableChange";
    }
}
