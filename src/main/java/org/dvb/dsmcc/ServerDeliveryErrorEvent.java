package org.dvb.dsmcc;

/**
 * A ServerDeliveryErrorEvent indicates errors during the delivery of objects
 * to an application. This is a terminating condition for an operation, and 
 * usually comes with a most specific protocol violation (such as HTTP 5xx
 * errors), or an OS independent way of signaling errors (such as EIO under
 * POSIX environments).
 */
public class ServerDeliveryErrorEvent extends AsynchronousLoadingEvent {

	/**
	 * The object becomes the event source; a null object throws IllegalArgumentException.
	 */
	public ServerDeliveryErrorEvent(DSMCCObject object) {
		super(object);
	}

	/**
	 * Gets the mount point which (asynchronous) mounting caused this event.
	 */

	public Object getSource() {
		// Returns the object given to the constructor.
		return source;
	}

}
