package org.dvb.dsmcc;

/**
 * Thrown when a stream event name or id is not known.
 */
public class UnknownEventException extends DSMCCException {
	public UnknownEventException() {
		super();
	}

	public UnknownEventException(String message) {
		super(message);
	}
}
