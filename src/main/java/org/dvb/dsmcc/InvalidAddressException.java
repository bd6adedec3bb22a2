package org.dvb.dsmcc;

/**
 * Thrown when the address of an object cannot be resolved.
 */
public class InvalidAddressException extends DSMCCException {
	public InvalidAddressException() {
		super();
	}

	public InvalidAddressException(String message) {
		super(message);
	}
}
