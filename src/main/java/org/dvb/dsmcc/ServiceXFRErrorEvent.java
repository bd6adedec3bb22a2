package org.dvb.dsmcc;

/**
 * ServiceXFRErrorEvent is asynchronously dispatched to the handler method
 * receiveServiceXFRError() in case of asynchronous service transfer.
 */
public class ServiceXFRErrorEvent extends AsynchronousLoadingEvent {

	/** The service transfer which generated this event. */
	private final ServiceXFRReference reference;

	public ServiceXFRErrorEvent(DSMCCObject source, ServiceXFRReference serviceXFRRef) {
		// A null source throws IllegalArgumentException; the reference is stored without a null
		// check.
		super(source);
		this.reference = serviceXFRRef;
	}

	/**
	 * Gets the mount point which (asynchronous) mounting caused this event.
	 */
	public Object getSource() {
		return source;
	}

	/** Gets the service transfer which generated this event. */
	public ServiceXFRReference getServiceXFR() {
		return reference;
	}
	
	
	public String toString() {
		// Prints the class name, the source and the reference's own toString.
		return getClass().getName() + "[source=" + source + ",reference=" + reference + "]";
	}

}
