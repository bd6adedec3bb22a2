package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Events for Control listeners
 */
public interface MediaSelectNativeEventListener extends EventListener {

    /**
     * Media type percived change on stream type
     * 
     * @param event event
     */
    void mediaChange(MediaSelectNativeEvent event);

}
