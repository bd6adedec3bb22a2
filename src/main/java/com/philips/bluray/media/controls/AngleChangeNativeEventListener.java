/*
 * Callback that receives angle-change events from the shared angle manager.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface AngleChangeNativeEventListener extends EventListener {
    void angleChange(AngleChangeNativeEvent event);
}
