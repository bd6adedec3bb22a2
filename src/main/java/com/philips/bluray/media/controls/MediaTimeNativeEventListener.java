package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Event listener interface
 */
public interface MediaTimeNativeEventListener extends EventListener {

    /**
     * Media time event set received
     * 
     * @param event event reference
     */
    void receiveMediaTimeEvent(MediaTimeNativeEvent event);

}
