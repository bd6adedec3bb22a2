package org.dvb.net.rc;

import java.util.EventListener;

/**
 * Receives the connection changes of a ConnectionRCInterface.
 */
public interface ConnectionListener extends EventListener {
    public void connectionChanged(ConnectionRCEvent event);
}
