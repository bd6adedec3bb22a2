package org.dvb.dsmcc;

import java.util.EventListener;

/**
 * Receives the stream events subscribed on a DSMCCStreamEvent.
 */
public interface StreamEventListener extends EventListener {
	public void receiveStreamEvent(StreamEvent event);
}
