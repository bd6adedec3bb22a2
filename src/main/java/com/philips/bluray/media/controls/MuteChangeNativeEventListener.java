package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Events for Control listeners
 */
public interface MuteChangeNativeEventListener extends EventListener {

    /**
     * Mute change on stream type
     * 
     * @param event event
     */
    void muteChange(MuteChangeNativeEvent event);

}
