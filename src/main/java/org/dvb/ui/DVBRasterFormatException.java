package org.dvb.ui;

/**
 * Thrown when a rectangle asked of a DVBBufferedImage does not lie within it.
 */
public class DVBRasterFormatException extends Exception
{
	/**
	 * @param reason
	 *            the reason why the exception was raised
	 */
	public DVBRasterFormatException(final String reason)
	{
		super(reason);
	}
}
