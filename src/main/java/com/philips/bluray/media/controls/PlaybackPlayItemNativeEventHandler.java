package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * An Event Dispatcher for Native PlaybackPlayItemControls.
 */
public class PlaybackPlayItemNativeEventHandler extends NativeEventHandler {

    /**
     * Event dispatcher of the corresponding Java Event.
     * This method is called (via JNI) when a native event is triggered.
     * It will translate this native event into a (corresponding) Java event
     * and will send this event to all subscribed listeners.
     *
     * @param playItem the index of the playItem reached triggering this event.
     */
    public final void postEvent(final  int  playItem) {
        // The index from native code is wrapped unchanged; no range check is made here.
        final PlaybackPlayItemNativeEvent event = new
            PlaybackPlayItemNativeEvent(this, playItem);
        // One native callback yields one event, delivered to every listener of this handler's
        // manager.
        getListenerManager().dispatchEvent(event);
    }

    /** Returns the native Callback name.
     * {@inheritDoc}.
     */
    protected String getNativeEventName() {
        // Callback name the native side uses for this handler; it must stay identical on both
        // sides.
        return "media_PlaybackPlayItemEvent";
    }
}
