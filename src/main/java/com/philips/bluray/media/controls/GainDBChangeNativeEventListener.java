package com.philips.bluray.media.controls;

import java.util.EventListener;

/** Listens to GainChangeNativeEvents. */
public interface GainDBChangeNativeEventListener extends EventListener {

    /**
     * Called when a GainChange event is dispatched.
     *
     * @param   gainChangeEvent
     */
    void gainDBChange(GainDBChangeNativeEvent gainChangeEvent);

} /* interface GainDBChangeNativeEventListener */
