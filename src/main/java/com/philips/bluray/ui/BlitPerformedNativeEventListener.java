/*
 * Callback through which blit-performed native events reach their subscribers.
 */
package com.philips.bluray.ui;

import java.util.EventListener;

public interface BlitPerformedNativeEventListener extends EventListener {
    void blitPerformed(BlitPerformedNativeEvent event);
}
