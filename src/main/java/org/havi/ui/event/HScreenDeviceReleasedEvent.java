package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Tells that a screen device (the source) has been released.
 */
public class HScreenDeviceReleasedEvent extends ResourceStatusEvent {

    public HScreenDeviceReleasedEvent(Object source) {
        super(source);
    }
}
