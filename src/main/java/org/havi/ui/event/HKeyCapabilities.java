/*
 * Base key capability queries: they report no input device and support no key code.
 */
package org.havi.ui.event;

public class HKeyCapabilities {

    protected HKeyCapabilities() {
    }

    public static boolean getInputDeviceSupported() {
        return false;
    }

    public static boolean isSupported(final int keyCode) {
        return false;
    }
}
