package org.dvb.dsmcc;

/**
 * Thrown when an object is not of the kind the operation needs.
 */
public class IllegalObjectTypeException extends DSMCCException {
	public IllegalObjectTypeException() {
		super();
	}

	public IllegalObjectTypeException(String message) {
		super(message);
	}
}
