package org.dvb.dsmcc;

/**
 * Thrown when an object has an invalid format.
 */
public class InvalidFormatException extends DSMCCException {
	public InvalidFormatException() {
		super();
	}

	public InvalidFormatException(String message) {
		super(message);
	}
}
