package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * In case synchronization based on versions of cached objects in the DSM-CC
 * object carousel is requested, an ObjectChangeEvent is dispatched to all
 * ObjectChangeListeners. This event is non-terminating.
 */
public class ObjectChangeEvent extends EventObject {

	/** The new version of the DSM-CC object carousel. */
	private final int versionNumber;

	/**
	 * Constructs an ObjectChangeEvent from the source object and the 
	 * version number.
	 * @param object The source of the event (NULL is not allowed)
	 * @throws IllegalArgumentException If source is null
	 */
	public ObjectChangeEvent(DSMCCObject object, int newVersion) {
		// A null object throws IllegalArgumentException in EventObject.
		super(object);
		// Any int is accepted; the version number is not range-checked.
		this.versionNumber = newVersion;
	}

	/**
	 * Returns the new version number associated with the source of the
	 * event.
	 */
	public int getNewVersionNumber() {
		return versionNumber;
	}

	/** The originator of the event. */
	public Object getSource() {
		return source;
	}

	public String toString() {
		// Prints the class name, the source and the new version number.
		return getClass().getName() + "[source=" + source + ",versionNumber=" + versionNumber + "]";
	}

}
