/*
 * Callback that receives the position-change events this package's handler dispatches.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface PositionChangedNativeEventListener extends EventListener {
    void positionChanged(PositionChangedNativeEvent event);
}
