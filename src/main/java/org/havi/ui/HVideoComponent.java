/*
 * A component that keeps a chain of screen-location listeners and returns no video device.
 */
package org.havi.ui;

import org.havi.ui.event.HScreenLocationModifiedListener;

public class HVideoComponent extends HComponent {
    private HScreenLocationModifiedListener screenLocationModifiedListener;

    protected HVideoComponent() {
        this.screenLocationModifiedListener = null;
    }

    /**
     * Returns null in every case, so callers must handle the absence of a device.
     */
    public HVideoDevice getVideoDevice() {
        return null;
    }

    public void addOnScreenLocationModifiedListener(HScreenLocationModifiedListener listener) {
        // HEventMulticaster returns the chain to keep; the field stays null until a listener is
        // added.
        this.screenLocationModifiedListener = HEventMulticaster.add(this.screenLocationModifiedListener, listener);
    }

    public void removeOnScreenLocationModifiedListener(HScreenLocationModifiedListener listener) {
        this.screenLocationModifiedListener = HEventMulticaster.remove(this.screenLocationModifiedListener, listener);
    }
}
