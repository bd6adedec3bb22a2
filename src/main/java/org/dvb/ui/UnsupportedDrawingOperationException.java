package org.dvb.ui;

/**
 * Thrown when a DVBGraphics cannot do the drawing operation asked, e.g. an alpha compositing rule.
 */
public class UnsupportedDrawingOperationException extends Exception
{
	/**
	 * @param reason
	 *            the reason why the exception was raised
	 */
	public UnsupportedDrawingOperationException(final String reason)
	{
		super(reason);
	}
}
