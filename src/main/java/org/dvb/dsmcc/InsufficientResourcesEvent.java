package org.dvb.dsmcc;

/**
 * An InsufficientResourcesEvent indicates that asynchronous loading
 * cannot be performed due to lack of resources. This is
 * a terminating condition for an operation, representing an OS independent way
 * of signalling errors (such as ENOMEM under POSIX environments).
 */
public class InsufficientResourcesEvent extends AsynchronousLoadingEvent {

	/**
	 * The mount point becomes the event source; EventObject rejects a null source with
	 * IllegalArgumentException.
	 */
	public InsufficientResourcesEvent(DSMCCObject source) {
		super(source);
	}

	/**
	 * Gets the mount point for which the event occurred. The returned DSMCCObject
	 * only has limited functionality (getMountPoint() returns null and getObject()
	 * returns null) and does not represent the resolved mount point.
	 */
	public Object getSource() {
		// Returns the inherited EventObject field, which is the mount point given to the
		// constructor.
		return source;
	}

}
