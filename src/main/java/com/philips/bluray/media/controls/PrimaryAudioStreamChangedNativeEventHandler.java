package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * An Event Dispatcher for native primary audio stream changes.
 */
public class PrimaryAudioStreamChangedNativeEventHandler extends
    NativeEventHandler {

    /**
     * Event dispatcher of the corresponding Events.
     * This method is called (via JNI) when a native event is triggered.
     * It will translate this native event into a (corresponding) Java event
     * and will send this event to all subscribed listeners.
     *
     * @param audioStreamNumber the new primary audiostreamnumber.
     */
    public final void postEvent(final int audioStreamNumber) {
        // The stream number from native code is passed through unchecked.
        final PrimaryAudioStreamChangedNativeEvent event = new
            PrimaryAudioStreamChangedNativeEvent(this, audioStreamNumber);
        // Each callback reaches every registered PrimaryAudioStreamChangedNativeEventListener
        // through the shared manager.
        getListenerManager().dispatchEvent(event);
    }

    /** Returns the native Callback name.
     * {@inheritDoc}.
     */
    protected String getNativeEventName() {
        // Native callback name. It differs from the secondary audio name, so the two streams are
        // reported separately.
        return "media_primaryAudioStreamChanged";
    }

}
