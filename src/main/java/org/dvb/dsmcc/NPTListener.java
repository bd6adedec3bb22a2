package org.dvb.dsmcc;

import java.util.EventListener;

/**
 * Receives the NPT status and rate changes of a DSMCCStream.
 */
public interface NPTListener extends EventListener {
	public void receiveNPTStatusEvent(NPTStatusEvent event);

	public void receiveRateChangedEvent(NPTRateChangeEvent event);
}
