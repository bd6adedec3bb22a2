package org.dvb.dsmcc;

/**
 * A NotEntitledEvent indicates that an asynchronous operation cannot be
 * executed due to inadequate entitlement. This is a terminating condition for
 * an asynchronous loading
 */
public class NotEntitledEvent extends AsynchronousLoadingEvent {

	/**
	 * @param source The originator of the asynchronous call.
	 */
	public NotEntitledEvent(DSMCCObject source) {
		// The caller's object becomes the event source; a null object throws
		// IllegalArgumentException.
		super(source);
	}

	public Object getSource() {
		// Returns the object given to the constructor.
		return source;
	}

}
