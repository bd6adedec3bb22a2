/*
 * Unchecked exception for parse failures, built with or without a message; callers need not
 * declare it.
 */
package com.philips.bluray.io;

public class FileParseException extends RuntimeException {

	public FileParseException() {
		super();
	}

	public FileParseException(String msg) {
		super(msg);
	}

}
