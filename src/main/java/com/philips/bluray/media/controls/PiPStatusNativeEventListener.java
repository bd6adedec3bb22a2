package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Listener for native PiP-status events.
 */
public interface PiPStatusNativeEventListener extends EventListener {
    
	/**
     * Invoked when a PiPStatusNativeEvent event occurs (PiP availability change).
     *
     * @param e the native event describing the PiP-status event
     */
    void piPStatusChange(PiPStatusNativeEvent e);
}
