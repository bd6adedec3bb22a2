package org.dvb.net.rc;

import java.util.EventObject;

/**
 * A change of the connection of a ConnectionRCInterface.
 */
public class ConnectionRCEvent extends EventObject {

    public ConnectionRCEvent(ConnectionRCInterface source) {
        super(source);
    }

    /**
     * Returns the ConnectionRCInterface given to the constructor.
     */
    public Object getSource() {
        return super.getSource();
    }
}
