/*
 * Callback that receives active-format change events from the shared manager.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface ActiveFormatChangedNativeEventListener extends EventListener {
    void activeFormatChanged(ActiveFormatChangedNativeEvent event);
}
