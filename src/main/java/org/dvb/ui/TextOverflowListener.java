package org.dvb.ui;

import java.util.EventListener;

import org.havi.ui.HVisible;

/**
 * Notified by DVBTextLayoutManager when a text does not fit the area of its HVisible.
 */
public interface TextOverflowListener extends EventListener
{
	/**
	 * @param markedUpString
	 *            the text, with its markup, that did not fit
	 * @param v
	 *            the HVisible the text was drawn in
	 * @param overflowHorizontal
	 *            true if the text did not fit horizontally
	 * @param overflowVertical
	 *            true if the text did not fit vertically
	 */
	void notifyTextOverflow(String markedUpString, HVisible v, boolean overflowHorizontal,
			boolean overflowVertical);
}
