package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Events for Control listeners
 */
public interface PanningChangeNativeEventListener extends EventListener {

    /**
     * Panning occured on stream type
     * 
     * @param event event
     */
    void panningChange(PanningChangeNativeEvent event);

}
