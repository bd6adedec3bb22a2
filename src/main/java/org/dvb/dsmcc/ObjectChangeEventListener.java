package org.dvb.dsmcc;

import java.util.EventListener;

/**
 * Receives the changes of a subscribed DSMCCObject.
 */
public interface ObjectChangeEventListener extends EventListener {
	public void receiveObjectChangeEvent(ObjectChangeEvent event);
}
