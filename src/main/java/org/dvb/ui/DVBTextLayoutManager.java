package org.dvb.ui;

import com.philips.bluray.ui.dvb.DVBTextRenderer;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import org.havi.ui.HTextLayoutManager;
import org.havi.ui.HVisible;

/**
 * The DVBTextLayoutManager is used by the HVisible to display text with the
 * configured horizontal and vertical alignment, line wrapping, line spacing
 * and horizontal tab spacing. Rendering is delegated to a DVBTextRenderer.
 * 
 * 
 * @ingroup dvbui
 */
public class DVBTextLayoutManager implements HTextLayoutManager
{

	private int horizontalAlign;
	private int verticalAlign;
	private int lineOrientation;
	private int startCorner;
	private boolean wrap;
	/**
	 * -1 means the spacing is derived from the font at the next render, and render replaces it
	 * with the derived value.
	 */
	private int lineSpace;
	private int letterSpace;
	/**
	 * Never negative when set through setHorizontalTabSpacing.
	 */
	private int horizontalTabSpace;
	/**
	 * Passed to the renderer on every render. Each listener is held at most once, compared by
	 * identity.
	 */
	private Vector listenerList;
	/**
	 * Only stored and returned here; render uses its own insets argument.
	 */
	private Insets insets;
	/**
	 * The setters check for null because the constructor calls them before the renderer exists.
	 */
	private DVBTextRenderer renderer = null;
	/**
	 * Guards only the creation and line-space update of the renderer. The render call itself runs
	 * outside it.
	 */
	private final Object rendererLock = new Object();

	/**
	 * Added to the font size when lineSpace is -1. For example, a 24-point font gives 24 + 7 = 31.
	 */
	private static final int ADDITIONAL_DEFAULT_LINE_SPACE = 7;

	private static final byte ZERO = 0;

	public static final int HORIZONTAL_START_ALIGN = 1;

	public static final int HORIZONTAL_END_ALIGN = 2;

	public static final int HORIZONTAL_CENTER = 3;

	public static final int VERTICAL_START_ALIGN = 4;

	public static final int VERTICAL_END_ALIGN = 5;

	public static final int VERTICAL_CENTER = 6;

	public static final int LINE_ORIENTATION_HORIZONTAL = 10;

	public static final int LINE_ORIENTATION_VERTICAL = 11;

	public static final int START_CORNER_UPPER_LEFT = 20;

	public static final int START_CORNER_UPPER_RIGHT = 21;

	public static final int START_CORNER_LOWER_LEFT = 22;

	public static final int START_CORNER_LOWER_RIGHT = 23;

	/**
	 * This method will instruct the manager to render and position the text in
	 * the graphics context depending on visible's bounds and correct
	 * alignment attributes
	 * 
	 * @param text
	 *            The String to be displayed.
	 * @param destination
	 *            The graphics to draw into.
	 * @param visible
	 *            The HVisible making the render call.
	 */
	public void render(final String text, final Graphics destination, final HVisible visible,
			final Insets insets)
	{
		// Create the bounds rectangle for the component
		final Rectangle bounds = visible.getBounds();
		// getBounds() is in parent coordinates. Setting x and y to 0 puts the text area at the
		// component's own origin and keeps the full size.
		if (insets == null)
		{
			bounds.x = 0;
			bounds.y = 0;
		}
		else
		{
			bounds.x = insets.left;
			bounds.y = insets.top;
			// For example, width 200 with left 10 and right 15 leaves 175. Insets wider than the
			// component give a negative width.
			bounds.width = bounds.width - insets.left - insets.right;
			bounds.height = bounds.height - insets.top - insets.bottom;
		}
		// Resolved only once. Later font changes do not affect the spacing until setLineSpace(-1)
		// is called again.
		if (lineSpace == DVBTextRenderer.LINE_SPACE_DEFAULT)
			lineSpace = visible.getFont().getSize() + DVBTextLayoutManager.ADDITIONAL_DEFAULT_LINE_SPACE;

		synchronized (rendererLock)
		{
			if (this.renderer == null)
			{
				this.renderer = new DVBTextRenderer(horizontalAlign, verticalAlign, wrap, lineSpace,
						horizontalTabSpace);
			}
			else
			{
				this.renderer.setLineSpace(lineSpace);
			}
		}

		// Runs outside rendererLock.
		this.renderer.render(bounds, text, destination, visible, listenerList);
	}

	/**
	 * Default constructor that will initialize:- horizontalAlign =
	 * HORIZONTAL_START_ALIGN; verticalAlign = VERTICAL_START_ALIGN;
	 * lineOrientation = LINE_ORIENTATION_HORIZONTAL; startCorner =
	 * START_CORNER_UPPER_LEFT; textWrapping = true;
	 */
	public DVBTextLayoutManager()
	{
		// The -1 line space asks for font-derived spacing at render time. ZERO is a byte that
		// widens to int.
		this(DVBTextLayoutManager.HORIZONTAL_START_ALIGN, DVBTextLayoutManager.VERTICAL_START_ALIGN,
				DVBTextLayoutManager.LINE_ORIENTATION_HORIZONTAL,
				DVBTextLayoutManager.START_CORNER_UPPER_LEFT, DVBTextRenderer.WRAP_DEFAULT, DVBTextRenderer.LINE_SPACE_DEFAULT,
				DVBTextLayoutManager.ZERO,
				DVBTextRenderer.HORIZONTAL_TAB_SPACE_DEFAULT);
	}

	/**
	 * Specified Constructor which will initialize the behavior of the three
	 * initialisation arguments.
	 * 
	 * @param hAlign
	 *            - The horizontal alignment to be one of
	 *            HORIZONTAL_START_ALIGN, HORIZONTAL_END_ALIGN,
	 *            HORIZONTAL_CENTER.
	 * @param vAlign
	 *            - The vertical alignment to be one of VERTICAL_START_ALIGN,
	 *            VERTICAL_END_ALIGN, VERTICAL_CENTER
	 * @param lOrient
	 *            - The line orientation to be one of LINE_ORIENTATION_HORIZONT
	 *            AL, LINE_ORIENTATION_VERTICAL.
	 * @param sCorner
	 *            - The corner to start getting the text, to be one of
	 *            START_CORNER_LOWER_LEFT, START_CORNER_LOWER_RIGHT,
	 *            START_CORNER_UPPER_LEFT, START_CORNER_UPPER_RIGHT.
	 * @param textWrap
	 *            - whether WrapText or not
	 * @param lineSpace-
	 *            defines the line spacing
	 * @param letterSpace-
	 *            defines the letter spacing
	 * @param horizontalTabSpace
	 *            - defines the horizontal tab spacing
	 */
	public DVBTextLayoutManager(final int hAlign, final int vAlign, final int lOrient,
			final int sCorner, final boolean textWrap, final int lineSpace,
			final int letterSpace, final int horizontalTabSpace)
	{
		// These run while renderer is still null, so only the fields are set. An invalid alignment,
		// orientation or corner leaves its field at 0.
		setHorizontalAlign(hAlign);
		setVerticalAlign(vAlign);
		setLineOrientation(lOrient);
		setStartCorner(sCorner);
		setTextWrapping(textWrap);
		setLineSpace(lineSpace);
		setLetterSpace(letterSpace);
		setHorizontalTabSpacing(horizontalTabSpace);
		listenerList = new Vector();
		// The renderer gets the checked fields, so the tab spacing is already clamped and the
		// alignments match the getters.
		this.renderer = new DVBTextRenderer(horizontalAlign, verticalAlign, wrap, this.lineSpace,
				this.horizontalTabSpace);
		insets = new Insets(0, 0, 0, 0);
	}

	/**
	 * This method allows an application to specify the horizontal alignment
	 * responsibilities of the setHorizontalAlign manager.
	 * 
	 * @param hAlign
	 *            - The horizontal alignment to be one of
	 *            HORIZONTAL_START_ALIGN, HORIZONTAL_END_ALIGN,
	 *            HORIZONTAL_CENTER.
	 */
	public void setHorizontalAlign(final int hAlign)
	{
		// Values other than these three constants are ignored, and the previous alignment stays.
		if ((hAlign == DVBTextLayoutManager.HORIZONTAL_START_ALIGN)
				|| (hAlign == DVBTextLayoutManager.HORIZONTAL_END_ALIGN)
				|| (hAlign == DVBTextLayoutManager.HORIZONTAL_CENTER))
		{
			// Assign the value here
			horizontalAlign = hAlign;

			if (renderer != null)
				renderer.setHAlign(horizontalAlign);

		}
	}

	/**
	 * This method allows an application to specify the vertical alignment
	 * responsibilities of the HTextLayoutManager.
	 * 
	 * @param vAlign
	 *            - The vertical alignment to be one of VERTICAL_START_ALIGN,
	 *            VERTICAL_END_ALIGN, VERTICAL_CENTER.
	 */
	public void setVerticalAlign(final int vAlign)
	{
		if ((vAlign == DVBTextLayoutManager.VERTICAL_START_ALIGN)
				|| (vAlign == DVBTextLayoutManager.VERTICAL_END_ALIGN)
				|| (vAlign == DVBTextLayoutManager.VERTICAL_CENTER))
		{
			// Assign the value here
			verticalAlign = vAlign;

			if (renderer != null)
				renderer.setVAlign(verticalAlign);
		}
	}

	/**
	 * This method allows an application to specify the line orientation
	 * responsibilities of the HTextLayoutManager.
	 * 
	 * @param lOrient
	 *            The line orientation to be one of
	 *            LINE_ORIENTATION_HORIZONTAL, LINE_ORIENTATION_VERTICAL.
	 */
	public void setLineOrientation(final int lOrient)
	{
		// Other values are ignored, and the previous orientation stays.
		if ((lOrient == DVBTextLayoutManager.LINE_ORIENTATION_HORIZONTAL)
				|| (lOrient == DVBTextLayoutManager.LINE_ORIENTATION_VERTICAL))
		{
			// Assign the value here
			lineOrientation = lOrient;
		}
	}

	/**
	 * The setStartCorner method allows an application to specify the line
	 * starting corner responsibilities of the HTextLayoutManager.
	 * 
	 * @param sCorner
	 *            -The corner to start getting the text, to be one of
	 *            START_CORNER_LOWER_LEFT, START_CORNER_LOWER_RIGHT,
	 *            START_CORNER_UPPER_LEFT, START_CORNER_UPPER_RIGHT.
	 */
	public void setStartCorner(final int sCorner)
	{
		if ((sCorner == DVBTextLayoutManager.START_CORNER_LOWER_LEFT)
				|| (sCorner == DVBTextLayoutManager.START_CORNER_LOWER_RIGHT)
				|| (sCorner == DVBTextLayoutManager.START_CORNER_UPPER_LEFT)
				|| (sCorner == DVBTextLayoutManager.START_CORNER_UPPER_RIGHT))
		{
			// Assign the value here
			startCorner = sCorner;
		}
	}

	/**
	 * This method allows an application to specify whether text wrapping is a
	 * responsibility of the HTextLayoutManager or not.
	 * 
	 * @param textWrap
	 *            - whether WrapText or not
	 */
	public void setTextWrapping(final boolean textWrap)
	{
		wrap = textWrap;
		if (renderer != null)
			renderer.setWrap(wrap);
	}

	/**
	 * This method allows an application to specify the linespacing of the
	 * HTextLayoutManager.
	 * 
	 * @param lineSpace
	 *            - defines the line spacing
	 */
	public void setLineSpace(final int lineSpace)
	{
		// No range check. A value of -1 brings back the font-derived default at the next render.
		this.lineSpace = lineSpace;

		if (renderer != null)
			renderer.setLineSpace(this.lineSpace);
	}

	/**
	 * This method allows an application to specify the letterspacing of the
	 * HTextLayoutManager.
	 * 
	 * @param letterSpace
	 *            - defines the letter spacing
	 */
	public void setLetterSpace(final int letterSpace)
	{
		// Only stored; it is never passed to the renderer.
		this.letterSpace = letterSpace;
	}

	/**
	 * This method allows an application to specify the horizontal tab spacing of
	 * the HTextLayoutManager
	 * 
	 * @param horizontalTabSpace
	 *            - defines the horizontal tab spacing
	 */
	public void setHorizontalTabSpacing(final int horizontalTabSpace)
	{
		int h_space = horizontalTabSpace;
		// Negative spacing is clamped, so -8 becomes 0.
		if (h_space < 0)
			h_space = 0;

		this.horizontalTabSpace = h_space;

		if (renderer != null)
			renderer.setHorizontalTabSpace(this.horizontalTabSpace);
	}

	/**
	 * This method gets the horizontal alignment responsibilities of the
	 * HTextLayoutManager.
	 * 
	 * @return hAlign the horizontal alignment to be one of
	 *         HORIZONTAL_START_ALIGN, HORIZONTAL_END_ALIGN, HORIZONTAL_CENTER.
	 */
	public int getHorizontalAlign()
	{
		return horizontalAlign;
	}

	/**
	 * This method returns the vertical alignment responsibilities of the
	 * HTextLayoutManager.
	 * 
	 * @return vAlign the vertical alignment to be one of VERTICAL_START_ALIGN,
	 *         VERTICAL_END_ALIGN, VERTICAL_CENTER.
	 */
	public int getVerticalAlign()
	{
		return verticalAlign;
	}

	/**
	 * This method returns the line orientation responsibilities of the
	 * HTextLayoutManager.
	 * 
	 * @return line orientation to be one of LINE_ORIENTATION_HORIZONTAL,
	 *         LINE_ORIENTATION_VERTICAL.
	 */
	public int getLineOrientation()
	{
		return lineOrientation;
	}

	/**
	 * The getStartCorner method returns the line starting corner
	 * responsibilities of the HTextLayoutManager.
	 * 
	 * @return start corner to start getting the text, to be one of
	 *         START_CORNER_LOWER_LEFT, START_CORNER_LOWER_RIGHT,
	 *         START_CORNER_UPPER_LEFT, START_CORNER_UPPER_RIGHT.
	 */
	public int getStartCorner()
	{
		return startCorner;
	}

	/**
	 * This method returns whether or not text wrapping is a responsibility of
	 * the HTextLayoutManager.
	 * 
	 * @return textWrap - whether WrapText or not
	 */
	public boolean getTextWrapping()
	{
		return wrap;
	}

	/**
	 * This method returns the linespacing of the HTextLayoutManager.
	 * 
	 * @return lineSpace - defines the line spacing
	 */
	public int getLineSpace()
	{
		return lineSpace;
	}

	/**
	 * This method returns the letterspacing of the HTextLayoutManager.
	 * 
	 * @return letterSpace - defines the letter spacing
	 */
	public int getLetterSpace()
	{
		return letterSpace;
	}

	/**
	 * This method returns the horizontal tab spacing of the
	 * HTextLayoutManager
	 * 
	 * @return horizontalTabSpace - defines the horizontal tab spacing
	 */
	public int getHorizontalTabSpacing()
	{
		return horizontalTabSpace;
	}

	/**
	 * This method sets the insets of the object
	 */
	public void setInsets(final Insets insets)
	{
		// May be null; render does not read this field.
		this.insets = insets;
	}

	/**
	 * This method returns the insets of the object
	 * 
	 * @return the insets of the object.
	 */
	public Insets getInsets()
	{
		return insets;
	}

	/**
	 * This method will add a TextOverflowListener to the renderer.
	 */
	public void addTextOverflowListener(final TextOverflowListener listener)
	{
		// Check whether the Listener is there in the Listener List already or
		// not
		boolean isExisting = false;

		// The comparison is by identity, so an equal but distinct listener object is still added.
		for (int i = listenerList.size() - 1; i >= 0; i--)
		{
			if (listener == listenerList.elementAt(i))
			{
				isExisting = true;
			}
		}

		if (!isExisting)
		{
			listenerList.addElement(listener);
		}
	}

	/**
	 * This method will remove a TextOverflowListener from the renderer.
	 */
	public void removeTextOverflowListener(final TextOverflowListener listener)
	{
		if (listenerList != null)
		{
			// The loop walks backwards so that a removal does not shift elements still to be
			// checked. Every occurrence of the listener is removed.
			for (int i = listenerList.size() - 1; i >= 0; i--)
			{
				if (listener == listenerList.elementAt(i))
				{
					listenerList.removeElementAt(i);
				}
			}
		}
	}
}
