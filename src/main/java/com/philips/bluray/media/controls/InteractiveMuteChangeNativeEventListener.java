package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Listener for interactive mute change native events.
 */
public interface InteractiveMuteChangeNativeEventListener extends EventListener {

    /**
     * Event occurred
     * 
     * @param event event
     */
    void interactiveMuteChange(InteractiveMuteChangeNativeEvent event);
}
