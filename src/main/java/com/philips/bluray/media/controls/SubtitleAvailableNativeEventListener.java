package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * The Listener type for the Subtitle Available events.
 */
public interface SubtitleAvailableNativeEventListener extends EventListener {

    /**
     * Called if subtitleinformation is available.
     *
     * @param event the event for the subtitle.
     */
    void subtitleAvailable(SubtitleAvailableNativeEvent event);

    /**
     * Called if subtitleinformation is not available anymore.
     *
     * @param event the event to act on.
     */
    void subtitleNotAvailable(SubtitleNotAvailableNativeEvent event);
}
