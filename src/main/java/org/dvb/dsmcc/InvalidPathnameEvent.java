package org.dvb.dsmcc;

/**
 * An InvalidPathName event indicates that the specified pathname does not
 * match an object carried in the DSMCC object carousel.
 */
public class InvalidPathnameEvent extends AsynchronousLoadingEvent {

	/**
	 * Constructs an InvalidPathnameEvent from the source object.
	 */
	public InvalidPathnameEvent(DSMCCObject source) {
		// The mount point becomes the event source; a null mount point throws
		// IllegalArgumentException.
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
