package org.dvb.dsmcc;

/**
 * A SuccessEvent indicates the acknowledgment for a successful asynchronous
 * loading.
 */
public class SuccessEvent extends AsynchronousLoadingEvent {
	
	/**
	 * Constructs a SuccessEvent
	 */
	public SuccessEvent(DSMCCObject source) {
		// The object becomes the event source; a null object throws IllegalArgumentException.
		super(source);
	}

	/**
	 * Gets the mount point or file which (asynchronous) mounting caused this
	 * event.
	 */
	public Object getSource() {
		// Returns the object given to the constructor.
		return source;
	}

}
