package org.dvb.dsmcc;

/**
 * Thrown when there are not enough resources to carry out the operation.
 */
public class InsufficientResourcesException extends DSMCCException {
	public InsufficientResourcesException() {
		super();
	}

	public InsufficientResourcesException(String message) {
		super(message);
	}
}
