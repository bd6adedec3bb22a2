package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * The Native Event type for the SubtitleNotAvailable Event.
 */
public final class SubtitleNotAvailableNativeEvent extends EventObject {
    /**
     * Constructor.
     * @param source the source of this event.
     */
    public SubtitleNotAvailableNativeEvent(final NativeEventHandler source) {
        // Carries no data; the event class alone signals that subtitles are not available.
        super(source);
    }
}
