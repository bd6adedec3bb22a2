package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * This event is sent to StreamEventListener instances to signal that a 
 * particular StreamEvent has been generated from the DSMCCStreamEvent they 
 * are registered to.
 * After submitting the event to the listeners, type A events are kept in the
 * list of known events, hence re-enabling the listeners to receive events 
 * that appear on subsequent MPEG-2 data transport packets. After calling
 * unsubscribe() for a particular StreamEventListener, the associated event is
 * removed from the list of known StreamEvents and, as such, no subsequent 
 * events of same type will be dispatched to that StreamEventListener.
 * Type B events are kept in the list of known events, but are only transmitted
 * a single time to the subscribed listeners.
 */
public class StreamEvent extends EventObject {

	/** The value of the clock when the event occurred. */
	private final long nptValue;

	/** The name of the event (only provided for Type B events). */
	private final String eventName;

	/** The identifier of this event. */
	private final int eventIdentifier;

	/** The user data for this event. */
	private final byte[] eventAppData;

	/**
	 * Constructs a StreamEvent.
	 * 
	 * @param source The source of the event. This should be the DSMCCStreamEvent
	 * 	which generated the event.
	 * @param nptValue The NPT of this event (available only for Type A events).
	 * @param eventName The name of this event (available only for Type B events).
	 * @param eventIdentifier The identifier of this event.
	 * @param eventAppData The associated user data of this event (if any).
	 */
	public StreamEvent(DSMCCStreamEvent source, long nptValue, String eventName, int eventIdentifier, byte[] eventAppData) {
		// A null source throws IllegalArgumentException in EventObject.
		super(source);
		// Stored as given; events raised from playback marks pass -1.
		this.nptValue = nptValue;
		// May be null; stored as given.
		this.eventName = eventName;
		this.eventIdentifier = eventIdentifier;
		// The array is kept as passed, without a copy, and getEventData returns that same array.
		this.eventAppData = eventAppData;
	}

	/** Getter for the source of the event. */
	public Object getSource() {
		return source;
	}

	/**
	 * If and only if the event generating this event is of type B then the
	 * non-null name of the event is returned by this method. All other event
	 * types return null from this method.
	 */
	public String getEventName() {
		// Returns the name passed to the constructor, which may be null.
		return eventName;
	}

	/**
	 * Returns the numeric ID of this event. For type A (string) events this 
	 * will be a sequential enumeration value provided by the MPEG framework.
	 * For type B it will be a combination of the NPT Reference ID and the
	 * Event ID within that reference. 
	 */
	public int getEventId() {
		return eventIdentifier;
	}

	/**
	 * Returns the NPT value of the event if this event is of type A. For type
	 * B events this returns -1.
	 */
	public long getEventNPT() {
		// Returns the value passed in; -1 for events created from playback marks.
		return nptValue;
	}

	/**
	 * Returns any optionally supplied application data supplied with this 
	 * event. For type B events,
	 * the returned byte array belongs to the event in the event message this
	 * StreamEvent was created from. The content of the byte array returned by
	 * this method should not be modified in any way, as the contents of it may be
	 * shared among several StreamEvents.
	 */
	public byte[] getEventData() {
		// Returns the constructor's array itself, so changes made through it are seen by every
		// holder of that array.
		return eventAppData;
	}

	public String toString() {
		// The data array prints as an object identity, not as its contents.
		return getClass().getName() + "[source=" + source + ",npt=" + nptValue + ",name=" + eventName + ",eventId=" + eventIdentifier + ",eventData=" + eventAppData + "]";
	}

}
