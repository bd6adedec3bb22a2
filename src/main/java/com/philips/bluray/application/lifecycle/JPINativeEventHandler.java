package com.philips.bluray.application.lifecycle;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Receives the lifecycle commands of the host as native event "misc_jpiCommand".
 */
public class JPINativeEventHandler extends NativeEventHandler {

    protected String getNativeEventName() {
        return "misc_jpiCommand";
    }

    /**
     * Called by the host on the native event queue thread.
     *
     * @param command lifecycle command code (LifecycleCommand)
     * @param titleNumber title the command is about
     * @param restart restart flag of a title change
     * @param bdjo number of the BDJO file of the title
     */
    public final void postEvent(int command, int titleNumber, boolean restart, int bdjo) {
        getListenerManager().dispatchEvent(new JPINativeEvent(this, command, titleNumber, restart, bdjo));
    }
}
