package org.dvb.dsmcc;

/**
 * Thrown when an object cannot be delivered from the server.
 */
public class ServerDeliveryException extends DSMCCException {
	public ServerDeliveryException() {
		super();
	}

	public ServerDeliveryException(String message) {
		super(message);
	}
}
