package com.philips.util.nativeevents;

import java.util.EventListener;

/**
 * Told when the native event layer has been initialized.
 */
public interface NativeEventManagerListener extends EventListener {

    public void nativeEventManagerInitialized();
}
