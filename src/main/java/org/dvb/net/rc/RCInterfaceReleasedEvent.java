/*
 * Resource status event for a released interface; the source goes to the superclass, and getSource
 * returns it.
 */
package org.dvb.net.rc;

import org.davic.resources.ResourceStatusEvent;

public class RCInterfaceReleasedEvent extends ResourceStatusEvent {

    public RCInterfaceReleasedEvent(Object source) {
        super(source);
    }

    public Object getSource() {
        return super.getSource();
    }
}
