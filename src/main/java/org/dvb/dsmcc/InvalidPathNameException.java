package org.dvb.dsmcc;

/**
 * Thrown when a path name does not name an existing object.
 */
public class InvalidPathNameException extends DSMCCException {
	public InvalidPathNameException() {
		super();
	}

	public InvalidPathNameException(String message) {
		super(message);
	}
}
