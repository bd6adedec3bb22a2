package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * The Native Event type for the SubtitleAvailable Event.
 */
public final class SubtitleAvailableNativeEvent extends EventObject {

    /**
     * Constructor.
     * @param source the source of this event.
     */
    public SubtitleAvailableNativeEvent(final NativeEventHandler source) {
        // Carries no data; the event class alone signals that subtitles are available.
        super(source);
    }

}
