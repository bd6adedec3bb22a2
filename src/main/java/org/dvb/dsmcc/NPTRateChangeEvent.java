package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * A NPTRateChangeEvent is sent to any NPTRateChangeListeners observing this
 * NPTRateController when the playback rate is changed by calling one of the
 * methods: normalSpeed(), staticFrame(), or changeSpeed(double newSpeed).
 */
public class NPTRateChangeEvent extends EventObject {

	/** The new NPTRate reported by this event. */
	private final NPTRate nptRate;

	/**
	 * Constructs an NPTRateChangeEvent.
	 * 
	 * @param source The originator of the event.
	 * @param rate The new playback rate.
	 */
	public NPTRateChangeEvent(DSMCCStream source, NPTRate rate) {
		// A null stream throws IllegalArgumentException in EventObject.
		super(source);
		// The rate is stored without a null check.
		this.nptRate = rate;
	}

	public Object getSource() {
		return source;
	}

	public NPTRate getRate() {
		return nptRate;
	}

	public String toString() {
		// Prints the class name, the source and the rate's own toString.
		return getClass().getName() + "[source=" + source + ",rate=" + nptRate	+ "]";
	}

}
