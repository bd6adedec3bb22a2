package org.dvb.ui;

/**
 * Implemented by components that can tell whether they paint every pixel of their area.
 */
public interface TestOpacity
{
	/**
	 * @return true if the component paints every pixel of its area with an opaque colour
	 */
	boolean isOpaque();
}
