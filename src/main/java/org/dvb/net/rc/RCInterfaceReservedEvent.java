/*
 * Resource status event for a reserved interface; getSource returns the source given to the
 * constructor.
 */
package org.dvb.net.rc;

import org.davic.resources.ResourceStatusEvent;

public class RCInterfaceReservedEvent extends ResourceStatusEvent {

    public RCInterfaceReservedEvent(Object source) {
        super(source);
    }

    public Object getSource() {
        return super.getSource();
    }

}
