package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * <code>FormatConversionChangedNativeEvent</code> object, carrying a new format conversion value.
 */
public final class FormatConversionChangedNativeEvent extends EventObject {
    /**
     * Holds the formatConversion.
     */
    private final int formatConversion;

    /**
     *
     * @param source       The native event handler that generated the event.
     * @param formatConversion the new format conversion
     *
     */
    public FormatConversionChangedNativeEvent(NativeEventHandler source, int formatConversion) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.formatConversion = formatConversion;
    }

    /**
     * returns formatConversion.
     *
     */

    public int getFormatConversion() {
        // The raw value passed in by the native handler, not interpreted here.
        return formatConversion;
    }

    /**
     * Overloaded version
     *
     * @see java.util.EventObject
     */
    public String toString() {
        // source is the protected field inherited from EventObject.
        return getClass().getName() + "[source=" + source + ",formatConversion=" + formatConversion + "]";
    }
}
