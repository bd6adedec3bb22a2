package org.dvb.dsmcc;

/**
 * A LoadingAbortedEvent indicates that the asynchronous loading does not expect
 * further results. This is a terminating condition for an operation, which is 
 * asynchronous to the operation's issuer.
 */
public class LoadingAbortedEvent extends AsynchronousLoadingEvent {

	public LoadingAbortedEvent(DSMCCObject source) {
		// The mount point becomes the event source; a null mount point throws
		// IllegalArgumentException.
		super(source);
	}

	/**
	 * Gets the mount point which loading was aborted. The returned DSMCCObject
	 * only has limited functionality (getMountPoint() returns null and getObject()
	 * returns null) and does not represent the resolved mount point.
	 */
	public Object getSource() {
		// Returns the inherited EventObject field, which is the mount point given to the
		// constructor.
		return source;
	}

}
