package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Tells that a screen device (the source) has been reserved.
 */
public class HScreenDeviceReservedEvent extends ResourceStatusEvent {

    public HScreenDeviceReservedEvent(Object source) {
        super(source);
    }
}
