package org.dvb.ui;

import java.awt.Color;

/**
 * A colour with an alpha value (0 fully transparent, 255 opaque).
 */
public class DVBColor extends Color
{
	/**
	 * @param r
	 *            red, 0 to 255
	 * @param g
	 *            green, 0 to 255
	 * @param b
	 *            blue, 0 to 255
	 * @param a
	 *            alpha, 0 to 255
	 */
	public DVBColor(final int r, final int g, final int b, final int a)
	{
		super(r, g, b, a);
	}

	/**
	 * @param argb
	 *            alpha in bits 24-31, red in 16-23, green in 8-15, blue in 0-7
	 * @param hasAlpha
	 *            false to ignore the alpha bits and make the colour opaque
	 */
	public DVBColor(final int argb, final boolean hasAlpha)
	{
		super(argb, hasAlpha);
	}
}
