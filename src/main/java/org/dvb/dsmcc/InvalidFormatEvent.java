package org.dvb.dsmcc;

/**
 * An InvalidFormatEvent indicates that an asynchronous loading failed due to
 * a mismatch between an object of mount point, and the expected file format.
 * This is a terminating condition for an operation.
 */
public class InvalidFormatEvent  extends AsynchronousLoadingEvent {

	/**
	 * The mount point becomes the event source; a null mount point throws
	 * IllegalArgumentException.
	 */
	public InvalidFormatEvent(DSMCCObject source) {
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
