package org.dvb.dsmcc;

import java.util.EventListener;

/**
 * Receives the outcome of an asynchronous load of a DSMCCObject.
 */
public interface AsynchronousLoadingEventListener extends EventListener {
	public void receiveEvent(AsynchronousLoadingEvent event);
}
