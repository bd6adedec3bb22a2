package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * An Event Dispatcher for Native SubtitleAvailable and -NotAvailable events.
 */
public class SubtitleAvailableNativeEventHandler extends
    NativeEventHandler {

    /**
     * Event dispatcher of the corresponding Subtitle Events.
     * This method is called (via JNI) when a native event is triggered.
     * It will translate this native event into a (corresponding) Java event
     * and will send this event to all subscribed listeners.
     *
     * @param available subtitles available or not available.
     */
    public final void postEvent(final boolean available) {
        // One native callback serves both states. The boolean picks the event class, and the
        // adapter's instanceof check routes it to subtitleAvailable or subtitleNotAvailable.
        if (available) {
            final SubtitleAvailableNativeEvent event = new
                SubtitleAvailableNativeEvent(this);
            getListenerManager().dispatchEvent(event);
        } else {
            final SubtitleNotAvailableNativeEvent event =
                new
                SubtitleNotAvailableNativeEvent(this);
            getListenerManager().dispatchEvent(event);
        }
    }

    /** Returns the native Callback name.
     * {@inheritDoc}.
     */
    protected String getNativeEventName() {
        // Native callback name, shared by the available and not-available cases.
        return "media_subtitleAvailable";
    }

}
