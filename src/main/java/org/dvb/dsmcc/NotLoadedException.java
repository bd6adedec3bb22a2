package org.dvb.dsmcc;

/**
 * Thrown when an operation needs a loaded object and the object is not loaded.
 */
public class NotLoadedException extends DSMCCException {
	public NotLoadedException() {
		super();
	}

	public NotLoadedException(String message) {
		super(message);
	}
}
