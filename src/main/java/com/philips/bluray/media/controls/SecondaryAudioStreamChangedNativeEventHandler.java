package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * An Event Dispatcher for native secondary audio stream changes.
 */
public class SecondaryAudioStreamChangedNativeEventHandler extends
    NativeEventHandler {

    /**
     * Event dispatcher of the corresponding Events.
     * This method is called (via JNI) when a native event is triggered.
     * It will translate this native event into a (corresponding) Java event
     * and will send this event to all subscribed listeners.
     *
     * @param audioStreamNumber the new secondary audiostreamnumber.
     */
    public final void postEvent(final int audioStreamNumber) {
        // The stream number from native code is wrapped unchanged, with no range check.
        final SecondaryAudioStreamChangedNativeEvent event =
                new SecondaryAudioStreamChangedNativeEvent(this,
                        audioStreamNumber);
        // Each callback reaches every registered SecondaryAudioStreamChangedNativeEventListener
        // through the shared manager.
        getListenerManager().dispatchEvent(event);
    }

    /** Returns the native Callback name.
     * {@inheritDoc}.
     */
    protected String getNativeEventName() {
        // Native callback name. It differs from the primary audio name, so the two streams are
        // reported separately.
        return "media_secondaryAudioStreamChanged";
    }

}
