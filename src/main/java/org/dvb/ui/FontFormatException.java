package org.dvb.ui;

/**
 * Thrown when a font file or the font index file is not in the format expected.
 */
public class FontFormatException extends Exception
{
	public FontFormatException()
	{
		super();
	}

	/**
	 * @param reason
	 *            the reason why the exception was raised
	 */
	public FontFormatException(final String reason)
	{
		super(reason);
	}
}
