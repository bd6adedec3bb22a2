package org.dvb.ui;

import java.awt.Graphics2D;

/**
 * A graphics context that draws with the DVB alpha compositing rules. The platform's AWT hands
 * out DVBGraphics for the images of DVBBufferedImage.
 */
public abstract class DVBGraphics extends Graphics2D
{
	protected DVBGraphics()
	{
	}

	/**
	 * @return the DVBAlphaComposite rules this context supports
	 */
	public abstract int[] getAvailableCompositeRules();

	/**
	 * @return the current compositing rule
	 */
	public abstract DVBAlphaComposite getDVBComposite();

	/**
	 * @exception UnsupportedDrawingOperationException
	 *                if the rule is not one of getAvailableCompositeRules()
	 */
	public abstract void setDVBComposite(DVBAlphaComposite comp)
			throws UnsupportedDrawingOperationException;

	/**
	 * @return DVBBufferedImage.TYPE_BASE or TYPE_ADVANCED; TYPE_BASE unless a subclass tells
	 *         otherwise
	 */
	public int getType()
	{
		return DVBBufferedImage.TYPE_BASE;
	}
}
