package org.dvb.dsmcc;

/**
 * A MPEGDeliveryErrorEvent indicates errors occurred during the asynchronous
 * loading, which are related to MPEG delivery. This is a terminating condition
 * for an operation, representing an OS independent way of signaling errors
 * (such as EIO under POSIX environments).
 */
public class MPEGDeliveryErrorEvent extends AsynchronousLoadingEvent {

	/**
	 * Constructs an MPEGDeliveryErrorEvent object.
	 * @param source The originator of the asynchronous call.
	 */
	public MPEGDeliveryErrorEvent(DSMCCObject source) {
		// The caller's object becomes the event source; a null object throws
		// IllegalArgumentException.
		super(source);
	}

	public Object getSource() {
		// Returns the object given to the constructor, held in the EventObject source field.
		return source;
	}

}
