/*
 * Callback that receives aspect-ratio change events from the shared manager.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface AspectRatioChangedNativeEventListener extends EventListener {
    void aspectRatioChanged(AspectRatioChangedNativeEvent event);
}
