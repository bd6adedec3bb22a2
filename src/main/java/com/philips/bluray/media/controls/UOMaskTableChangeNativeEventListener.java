package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Listener interface to handle native UO masking table change events
 */
public interface UOMaskTableChangeNativeEventListener extends EventListener {
    /**
     * Called by JMF native listener manager when <code>UOMask</code> table
     * changed.
     * 
     * @param uoMaskTableChangeEvent
     *            the event describing the change
     */
    void uOMaskTableChanged(UOMaskTableChangeNativeEvent uoMaskTableChangeEvent);
}
