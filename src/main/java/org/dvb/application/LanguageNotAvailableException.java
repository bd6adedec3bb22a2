/*
 * Declared by AppAttributes.getName for a requested language it cannot supply.
 */
package org.dvb.application;

public class LanguageNotAvailableException extends Exception {
	public LanguageNotAvailableException()
	{
		super();
	}

	public LanguageNotAvailableException(String s)
	{
		super(s);
	}
}
