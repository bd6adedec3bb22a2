package org.dvb.dsmcc;

/**
 * Thrown when the application is not entitled to the object.
 */
public class NotEntitledException extends DSMCCException {
	public NotEntitledException() {
		super();
	}

	public NotEntitledException(String message) {
		super(message);
	}
}
