package org.dvb.dsmcc;

import java.io.IOException;

/**
 * Base class of the exceptions of the DSMCC API.
 */
public class DSMCCException extends IOException {
	public DSMCCException() {
		super();
	}

	public DSMCCException(String message) {
		super(message);
	}
}
