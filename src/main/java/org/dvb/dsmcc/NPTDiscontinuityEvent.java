package org.dvb.dsmcc;

/**
 * This class represents events which model the processing status of stream
 * events. An NPTDiscontinuityEvent is signaled to StreamEventListeners
 * going to process StreamEvents before a discontinuity in the playback
 * timeline takes place.
 */
public class NPTDiscontinuityEvent extends NPTStatusEvent {

	/** The last NPT value before the discontinuity. */
	private final long valueBefore;

	/** The first NPT value after the discontinuity. */
	private final long valueAfter;

	/**
	 * Constructs an NPTDiscontinuityEvent.
	 * @param source The originator of the event.
	 * @param before The last NPT value present before the discontinuity.
	 * @param after The first NPT value following the discontinuity.
	 */
	public NPTDiscontinuityEvent(DSMCCStream source, long before, long after) {
		// A null stream throws IllegalArgumentException in EventObject.
		super(source);
		// Both values are stored as given with no ordering check, so a backward jump, for example
		// from 5000 to 1000, is allowed.
		valueBefore = before;
		valueAfter = after;
	}

	/**
	 * Returns the last NPT value before the discontinuity.
	 */
	public long getLastNPT() {
		return valueBefore;
	}

	/**
	 * Returns the first NPT value following the discontinuity.
	 */
	public long getFirstNPT() {
		return valueAfter;
	}

	public String toString() {
		// Prints the class name, the source and both NPT values, for example
		// "...[source=s,before=5000,after=1000]".
		return getClass().getName() + "[source=" + source + ",before=" + valueBefore + ",after=" + valueAfter + "]";
	}

}
