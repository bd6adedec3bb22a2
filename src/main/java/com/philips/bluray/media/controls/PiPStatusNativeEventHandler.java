package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * This class implements the <code>PiPStatusNativeEventHandler</code>.
 * It provides a generic mechanism to deliver PiP-status event
 * notifications from native to java to trigger
 * e.g. <code>PiPStatusEvent</code>s.
 */
public class PiPStatusNativeEventHandler extends NativeEventHandler {
    
	/**
     * Posts a PiP-status event. This method is called by native code
     * when a PiP-status event needs to be delivered to Java.
     *
     * @param available PiP availability
     */
    public final void postEvent(boolean available) {
        // One event is created per native call, and it carries only the availability flag.
        PiPStatusNativeEvent e = new PiPStatusNativeEvent(this, available);
        getListenerManager().dispatchEvent(e);
    }

    /**
     * Returns the native event name associated with this native event
     * handler.
     *
     * @return the native event name as a <code>String</code>
     */
    protected String getNativeEventName() {
        // Name under which native code posts PiP-status events. It must match the name used on the
        // native side.
        return "media_piPStatus";
    }
}
