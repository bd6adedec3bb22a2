package org.havi.ui.event;

import java.awt.Component;
import java.util.EventObject;

/**
 * Tells that the on-screen location of a component (the source) has changed.
 */
public class HScreenLocationModifiedEvent extends EventObject {

    public HScreenLocationModifiedEvent(Component source) {
        super(source);
    }
}
