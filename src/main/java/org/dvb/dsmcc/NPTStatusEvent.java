package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * This class represents events which model the processing status of NPT. It
 * is inherited by other NPTStatus-specific event classes.
 */
public abstract class NPTStatusEvent extends EventObject {

	/**
	 * Constructs a NPTStatusEvent.
	 * @param source The reference to the DSMCCStream to which this 
	 * NPTStatusEvent was fired.
	 * @throws IllegalArgumentException If source is null.
	 */
	public NPTStatusEvent(DSMCCStream source) {
		// Every subclass passes its stream through here, so a null stream always throws
		// IllegalArgumentException.
		super(source);
	}

	/** The originator of the event. */
	public Object getSource() {
		return source;
	}

}
