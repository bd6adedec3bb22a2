package org.dvb.ui;

/**
 * Thrown when a font asked of a FontFactory cannot be found or created.
 */
public class FontNotAvailableException extends Exception
{
	public FontNotAvailableException()
	{
		super();
	}

	/**
	 * @param reason
	 *            the reason why the exception was raised
	 */
	public FontNotAvailableException(final String reason)
	{
		super(reason);
	}
}
