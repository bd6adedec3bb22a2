package org.havi.ui.event;

import java.util.EventObject;

/**
 * Tells that the configuration of a screen device (the source) has changed.
 */
public class HScreenConfigurationEvent extends EventObject {

    public HScreenConfigurationEvent(Object source) {
        super(source);
    }
}
