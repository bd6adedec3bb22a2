/*
 * Receives format conversion change events dispatched by the native listener manager.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface FormatConversionChangedNativeEventListener extends EventListener {

    void formatConversionChanged(FormatConversionChangedNativeEvent evt);
}
