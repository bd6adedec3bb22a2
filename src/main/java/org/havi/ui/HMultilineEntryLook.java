package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/*******************************************************************************
* HAVi specification defaults: 
*                  PreferredWidth  -> 250       
*                  Insets          -> 4,6,4,6
*
*******************************************************************************/
/**
 * This class defines a generic look of a multi-line entry-field, which can be
 * configured by providing an instance of the class <code>org.havi.ui.HMultilineEntry</code>.
 * @see HVisible#setLook(HLook)
 * @see HMultilineEntry
 */
public class HMultilineEntryLook extends HSinglelineEntryLook {

	/**
	 * Step size for the bevel drawn in fillBackground and the inset of the inner focus ring in
	 * renderBorders.
	 */
	private static final int FOCUS_BORDER_WIDTH = 2;

	/**
	 * Adds 12 pixels horizontally and 8 vertically around the text area.
	 */
	private static final Insets DEFAULT_INSETS = new Insets(4, 6, 4, 6);

	/** Temporary scratch rectangle */
	private Rectangle tmpArea = new Rectangle();

	private static final int PREFERRED_WIDTH = 250;
	private static final int MINIMUM_WIDTH = 100;

	/**
	 * Per-visible layout state, stored on the visible under this look's class. This lets one
	 * shared look serve many entries. The accessors are synchronized so a renderer stored by one
	 * thread is seen by another.
	 */
	class LookData {
		private TextRenderer renderer = null;
		synchronized TextRenderer getRenderer() {
			return renderer;
		}
		synchronized void setRenderer(TextRenderer renderer) {
			this.renderer = renderer;
		}
	}

	/**
	 * The default contructor.
	 */
	public HMultilineEntryLook() {
		super();
	}

	/**
	 * Fill the background of the <code>HMultilineEntry</code>.
	 * @param graphics The <code>Graphics</code> object to draw to.
	 * @param visible The <code>HMultilineEntry</code> being displayed.
	 */

	public void fillBackground(Graphics graphics, HVisible visible, int state) {
		// Neither argument may be null. In that case only a message is printed and nothing is
		// drawn.
		if ((visible == null) || (graphics == null)) {
			System.out.println("HAnimateLook.fillBackground: error. Bad HVisible or Graphics object!");
			return;
		}
		// background mode 1: the background is filled
		if (visible.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
			graphics.setColor(visible.getBackground());
			Dimension d = visible.getSize();
			graphics.fillRect(0, 0, d.width, d.height);
			Dimension b = visible.getSize();
			b.width -= (FOCUS_BORDER_WIDTH * 2);
			b.height -= (FOCUS_BORDER_WIDTH * 2);
			Color backgroundColour = visible.getBackground();
			graphics.setColor(backgroundColour.darker());
			graphics.fillRoundRect(FOCUS_BORDER_WIDTH, FOCUS_BORDER_WIDTH, b.width, b.height, 10, 10);
			graphics.setColor(backgroundColour.brighter());
			b.width -= FOCUS_BORDER_WIDTH;
			b.height -= FOCUS_BORDER_WIDTH;
			graphics.fillRoundRect(2 * FOCUS_BORDER_WIDTH, 2 * FOCUS_BORDER_WIDTH, b.width, b.height, 10, 10);
			graphics.setColor(backgroundColour);
			b.width -= FOCUS_BORDER_WIDTH;
			b.height -= FOCUS_BORDER_WIDTH;
			graphics.fillRoundRect(2 * FOCUS_BORDER_WIDTH, 2 * FOCUS_BORDER_WIDTH, b.width, b.height, 10, 10);
		}
	}

	/**
	 * Draw any borders for the <code>HMultilineEntry</code>.
	 * @param graphics The <code>Graphics</code> object to draw to.
	 * @param visible The <code>HMultilineEntry</code> being displayed.
	 */

	public void renderBorders(Graphics graphics, HVisible visible, int state) {
		if ((visible == null) || (graphics == null)) {
			System.out.println("HAnimateLook.renderBorders: error. Bad HVisible or Graphics object!");
			return;
		}
		// The border is drawn only in the focused state, as two nested rounded outlines.
		if ((state & HVisible.FOCUSED_STATE_BIT) == HVisible.FOCUSED_STATE_BIT) {
			if (visible.isEnabled()) {
				graphics.setColor(visible.getForeground());
			} else {
				graphics.setColor(Color.gray);
			}
			Dimension b = visible.getSize();
			// drawRoundRect covers width+1 by height+1 pixels. So the outer ring uses size-1 to
			// stay inside the bounds, and the inner ring sits 1 pixel in.
			graphics.drawRoundRect(1, 1, b.width - 1 - (FOCUS_BORDER_WIDTH), b.height - 1 - (FOCUS_BORDER_WIDTH), 10, 10);
			graphics.drawRoundRect(0, 0, b.width - 1, b.height - 1, 10, 10);
		}
	}

	/**
	 * Draw the view for the <code>HMultilineEntry</code>.
	 * @param graphics The <code>Graphics</code> object to draw to.
	 * @param visible The <code>HMultilineEntry</code> being displayed.
	 */
	public void renderVisible(Graphics graphics, HVisible visible, int state) {
		if ((visible == null) || (graphics == null)) {
			System.out.println("HAnimateLook.renderVisible: error. Bad HVisible or Graphics object!");
			return;
		}

		LookData data = getDefaultLookData(visible);

		if (visible.isEnabled()) {
			graphics.setColor(visible.getForeground());
		} else {
			graphics.setColor(Color.gray);
		}

		// The renderer is created lazily on the first paint. After doWidgetLayout it is non-null,
		// so the render call cannot see null.
		if (data.getRenderer() == null) {
			doWidgetLayout(visible);
		}

		data.getRenderer().render(graphics);
	}

	private void caretPosChanged(HVisible aVisible) {

		LookData data = getDefaultLookData(aVisible);

		TextRenderer renderer = data.getRenderer();
		// If no layout has happened yet, nothing is done; the caret is placed by the first paint.
		if (renderer != null) {
			// The old caret rect is captured before relayout moves the caret. The +1 includes the
			// right and bottom edge pixels.
			Rectangle oldCaretArea = renderer.getCaretRect();
			aVisible.repaint(oldCaretArea.x, oldCaretArea.y, oldCaretArea.width + 1, oldCaretArea.height + 1);
			// The scroll count before layout is compared with the count after it. If it changed,
			// the whole text area is repainted instead of just the caret.
			int line = renderer.getScrolledLines();

			doWidgetLayout(aVisible);

			// did we scroll?
			if (line != renderer.getScrolledLines()) {
				Rectangle vis = renderer.getArea();
				aVisible.repaint(vis.x, vis.y, vis.width, vis.height);
			} else {
				aVisible.repaint(oldCaretArea.x, oldCaretArea.y, oldCaretArea.width + 1, oldCaretArea.height + 1);
			}
		}
	}

	private void doWidgetLayout(HVisible aVisible) {

		LookData data = getDefaultLookData(aVisible);

		// Creates or re-initialises the TextRenderer, which supplies the soft
		// line breaks, visible soft line breaks and caret positions.

		HMultilineEntry entry = (HMultilineEntry) aVisible;

		FontMetrics fm = HToolkit.getFontMetrics(aVisible);

		String str = getDisplayedString(aVisible);

		Dimension vsize = aVisible.getSize();
		Insets i = getInsets(aVisible);

		// The text area is the size minus the insets. For 250x60 with insets 4,6,4,6 the area is
		// (6,4) and 238x52.
		int areaWidth = vsize.width - (i.left + i.right);
		int areaHeight = vsize.height - (i.top + i.bottom);

		tmpArea.setBounds(i.left, i.top, areaWidth, areaHeight);
		TextRenderer renderer = data.getRenderer();
		// A new renderer starts with its caret inactive. Both paths then take the caret position
		// and active state from the entry, so a re-initialised renderer matches the current edit
		// mode.
		if (renderer == null) {
			renderer = new TextRenderer(fm, tmpArea, str, 0, 0, true);
			renderer.setCaretActive(false);
			data.setRenderer(renderer);
		} else {
			renderer.initialise(fm, tmpArea, str, 0, 0);
		}
		renderer.setCaretCharPosition(entry.getCaretCharPosition());
		renderer.setCaretActive(entry.getEditMode());
	}

	/**
	 * Returns the character position for a given line in an editable entry-field. This may be
	 * requested when the user moves the caret up and down.
	 * @param aVisible The HVisible on which the look is drawing itself
	 * @param lineIndex The line number for which to return the character position, counting from 0
	 * @return The requested character position (counting from 0)
	 */
	public int getCaretCharPositionForLine(HVisible aVisible, int lineIndex) {

		// Returns 0 until the first layout has created a renderer.
		int returnval = 0;
		LookData data = getDefaultLookData(aVisible);
		TextRenderer renderer = data.getRenderer();
		if (renderer != null) {
			returnval = renderer.getCharPosForLine(lineIndex);
		}

		return returnval;
	}

	/**
	 * Returns the character position for the next line's start point in an editable entry-field.
	 * @param aVisible The HVisible component on which the look is drawing itself
	 * @return The requested character position (counting from 0)
	 */
	public int getCaretPositionNextLine(HVisible aVisible) {
		int returnval = 0;
		LookData data = getDefaultLookData(aVisible);
		TextRenderer renderer = data.getRenderer();
		if (renderer != null) {
			returnval = renderer.getCharPosNextLine();
		}
		return returnval;
	}

	/**
	 * Returns the character position for the previous line's start point in an editable entry-field.
	 * @param aVisible The HVisible component on which the look is drawing itself
	 * @return The requested character position (counting from 0)
	 */
	public int getCaretPositionPreviousLine(HVisible aVisible) {
		int returnval = 0;
		LookData data = getDefaultLookData(aVisible);
		TextRenderer renderer = data.getRenderer();
		if (renderer != null) {
			returnval = renderer.getCharPosPreviousLine();
		}
		return returnval;
	}

	private LookData getDefaultLookData(HVisible aVisible) {
		LookData data = null;

		// LookData is created and stored on first use, so callers never get null.
		data = (LookData) (aVisible.getLookData(HMultilineEntryLook.class));
		if (data == null) {
			data = new LookData();
			aVisible.setLookData(HMultilineEntryLook.class, data);
		}

		return data;
	}

	/**
	 * Returns the string to display, with every character replaced by the
	 * echo character if one is set.
	 * @param aVisible The HVisible whose contents are displayed
	 * @return The string for the screen
	 */
	private String getDisplayedString(HVisible aVisible) {

		HSinglelineEntry entry = (HSinglelineEntry) aVisible;
		String str = entry.getTextContent(entry.getInteractionState());
		// Null content is laid out as an empty string. The echo string has the same length as the
		// text, so caret character positions still index the same characters.
		if (str == null) {
			str = "";
		} else if (entry.echoCharIsSet()) {
			// replace string with an echo string.
			int len = str.length();
			char[] charData = new char[len];
			char c = entry.getEchoChar();
			for (int i = 0; i < len; i++) {
				charData[i] = c;
			}
			str = new String(charData);
		}

		return str;
	}

	/**
	 * Called by components with this look when they need to know how much space
	 * they need to draw.
	 * Overrides <code>getInsets</code> in <code>HLook</code>.
	 * @param visible The <code>HVisible</code> being displayed.
	 * @return The required insets.
	 */

	public Insets getInsets(HVisible visible) {
		// Every caller gets the same Insets instance. Changing its fields changes the insets of
		// every visible using this look.
		return DEFAULT_INSETS;
	}

	/**
	 * Called by components with this look when they need to know how much space
	 * they can draw on.
	 * Overrides <code>getMaximumSize</code> in <code>HLook</code>.
	 * @param visible The <code>HVisible</code> being displayed.
	 * @return The maximum size.
	 * @see #PREFERRED_WIDTH
	 * @see HVisible#getMaximumSize()
	 */
	public Dimension getMaximumSize(HVisible visible) {

		FontMetrics fm = HToolkit.getFontMetrics(visible);
		Insets i = getInsets(visible);
		Dimension size = new Dimension(0, 0);

		// Emptiness is tested on the current state's content, but sizing uses the NORMAL_STATE
		// content. Text is wrapped to 250-12=238 pixels. For example, 3 lines of 16 pixels give a
		// height of 3*16+8=56.
		String text = visible.getTextContent(visible.getInteractionState());
		if ((text != null) && (text.length() > 0)) {
			// use String for sizing calculations
			int areaWidth = PREFERRED_WIDTH - i.left - i.right;
			tmpArea.setBounds(i.left, i.top, areaWidth, 1);
			text = visible.getTextContent(HState.NORMAL_STATE);

			TextRenderer renderer = new TextRenderer(fm, tmpArea, text, 0, 0, true);
			size.height = (renderer.getNumLines() * renderer.getLineHeight()) + i.top + i.bottom;
			size.width = PREFERRED_WIDTH;

		} else {
			// no text, so default to Short.MAX to permit stretching
			size.width = Short.MAX_VALUE;
			size.height = Short.MAX_VALUE;
		}
		return size;
	}

	/**
	 * Called by components with this look when they need to know how much space
	 * they require to draw.
	 * Overrides <code>getMinimumSize</code> in <code>HLook</code>.
	 * @param visible The <code>HVisible</code> being displayed.
	 * @return The minimum size.
	 * @see #PREFERRED_WIDTH
	 * @see HVisible#getMinimumSize()
	 */
	public Dimension getMinimumSize(HVisible visible) {
		FontMetrics fm = HToolkit.getFontMetrics(visible);
		Insets i = getInsets(visible);
		Dimension size = new Dimension(0, 0);

		Dimension declaredDefaultSize = visible.getDefaultSize();

		String text = visible.getTextContent(visible.getInteractionState());
		// Order: wrapped text first, then the declared default size plus insets, then 100 pixels
		// wide with one font line plus 8.
		if ((text != null) && (text.length() > 0)) {
			// use String for sizing calculations
			int areaWidth = PREFERRED_WIDTH - i.left - i.right;
			tmpArea.setBounds(i.left, i.top, areaWidth, 1);
			text = visible.getTextContent(HState.NORMAL_STATE);

			TextRenderer renderer = new TextRenderer(fm, tmpArea, text, 0, 0, true);
			size.height = (renderer.getNumLines() * renderer.getLineHeight()) + i.top + i.bottom;
			size.width = PREFERRED_WIDTH;

		} else if (!HVisible.NO_DEFAULT_SIZE.equals(declaredDefaultSize)) {
			size.width = declaredDefaultSize.width + i.left + i.right;
			size.height = declaredDefaultSize.height + i.top + i.bottom;

		} else {
			// get minimum size from font
			size.width = MINIMUM_WIDTH;
			size.height = fm.getHeight() + i.top + i.bottom;
		}
		return size;
	}

	/**
	 * Called by components with this look when they need to know how much space
	 * they would prefer to be drawn on.
	 * Overrides <code>getPreferredSize</code> in <code>HLook</code>.
	 * @param visible The <code>HVisible</code> being displayed.
	 * @return The preferred size.
	 * @see #PREFERRED_WIDTH
	 * @see HVisible#getPreferredSize()
	 */
	public Dimension getPreferredSize(HVisible visible) {

		FontMetrics fm = HToolkit.getFontMetrics(visible);
		Insets i = getInsets(visible);
		Dimension size = new Dimension(0, 0);

		// 1. if the compunent has declared a default size
		Dimension declaredDefaultSize = visible.getDefaultSize();
		Dimension vsize = visible.getSize();
		// A declared default size wins over the content. Next comes the wrapped text, then the
		// current size (only if both sides are non-zero), then 250 wide with one line.
		if (!HVisible.NO_DEFAULT_SIZE.equals(declaredDefaultSize)) {
			size.width = declaredDefaultSize.width + i.left + i.right;
			size.height = declaredDefaultSize.height + i.top + i.bottom;

		} else {

			// 2. size from the text content, else from the component's bounds
			String text = visible.getTextContent(visible.getInteractionState());
			if ((text != null) && (text.length() > 0)) {
				// use String for sizing calculations
				int areaWidth = PREFERRED_WIDTH - i.left - i.right;
				tmpArea.setBounds(i.left, i.top, areaWidth, 1);
				text = visible.getTextContent(HState.NORMAL_STATE);

				TextRenderer renderer = new TextRenderer(fm, tmpArea, text, 0, 0, true);
				size.height = (renderer.getNumLines() * renderer.getLineHeight()) + i.top + i.bottom;
				size.width = PREFERRED_WIDTH;
			} else if ((vsize.width != 0) && (vsize.height != 0)) {
				size.width = vsize.width;
				size.height = vsize.height;

			} else {

				// 3. default to preferred width and one line of the font
				size.width = PREFERRED_WIDTH;
				size.height = fm.getHeight() + i.top + i.bottom;
			}
		}
		return size;
	}

	/**
	 * Returns the soft line break positions for this look.
	 * <code>HMultilineEntry</code> components will call this method when putting the Visible
	 * on the screen in order to work out how many lines of text are required to show the
	 * content of the component.
	 * @param aVisible The HVisible on which the look is drawing itself
	 * @return An array of character positions for soft line breaks
	 */
	public int[] getSoftLineBreakPositions(HVisible aVisible) {

		// Before the first layout, a single line starting at 0 is reported. This keeps the array
		// at least one long.
		int returnval[] = { 0 };
		LookData data = getDefaultLookData(aVisible);

		TextRenderer renderer = data.getRenderer();
		if (renderer != null) {
			returnval = renderer.getSoftLineBreakPositions();
		}

		return returnval;
	}

	/**
	 * Returns the visible soft line break positions for this look.
	 * <code>HMultilineEntry</code> components will call this method when putting the Visible
	 * on the screen in order to work out how many lines of text fit within the bounding box
	 * of the component.
	 * @param aVisible The HVisible on which the look is drawing itself
	 * @return An array of character positions for the start of all soft lines (wrapped lines of text). A hard line will have an entry for only one visible soft line. The minimum size
	 * of the array is one.
	 */
	public int[] getVisibleSoftLineBreakPositions(HVisible aVisible) {

		int returnval[] = { 0 };
		LookData data = getDefaultLookData(aVisible);
		TextRenderer renderer = data.getRenderer();
		if (renderer != null) {
			returnval = renderer.getVisibleSoftLineBreakPositions();
		}

		return returnval;
	}

	/**
	 * Return true if the look will draw all the pixels within the component's bounds
	 * and thus will hide anything that is drawn behind the component and within its bounds.
	 * @param visible The <code>HVisible</code> being displayed.
	 * @return True if the look is opaque.
	 */

	public boolean isOpaque(HVisible visible) {
		// opaque when the background is filled
		return visible.getBackgroundMode() == HVisible.BACKGROUND_FILL;
	}

	/**
	 * Called by components when drawing themselves.
	 * Overrides <code>showLook</code> in <code>HLook</code>.
	 * @param graphics The <code>Graphics</code> object to draw to.
	 * @param visible The <code>HMultilineEntry</code> being displayed.
	 */

	public void showLook(Graphics graphics, HVisible visible, int state) {
		// Text is drawn last so it stays on top of the background and border.
		fillBackground(graphics, visible, state);
		renderBorders(graphics, visible, state);
		renderVisible(graphics, visible, state);
	}

	/**
	 * Reacts to changes of the entry-field by re-laying out and repainting
	 * the affected parts.
	 * @param aVisible The HVisible that has changed
	 * @param changeData The changes, or null to repaint everything
	 */
	public void widgetChanged(HVisible aVisible, HChangeData[] changeData) {
		HSinglelineEntry entry = (HSinglelineEntry) aVisible;

		if (changeData != null) {
			// Every entry is handled in turn, so one call may run the layout and repaint several
			// times.
			for (int i = 0; i < changeData.length; i++) {
				switch (changeData[i].hint) {

				// These hints re-run layout before repainting so the renderer matches the current
				// text and bounds. Hint 4 and unlisted hints repaint without relayout.
				case HVisible.TEXT_CONTENT_CHANGE:
					doWidgetLayout(aVisible);
					aVisible.repaint();
					break;

				case HVisible.STATE_CHANGE:
					aVisible.repaint();
					break;

				case HVisible.CARET_POSITION_CHANGE:
					// caret moved
					caretPosChanged(aVisible);
					break;

				case HVisible.ECHO_CHAR_CHANGE:
					doWidgetLayout(aVisible);
					aVisible.repaint();
					break;

				case HVisible.EDIT_MODE_CHANGE: {
					// edit mode changed: update the caret
					LookData data = getDefaultLookData(aVisible);
					TextRenderer renderer = data.getRenderer();
					// Only the caret rect is repainted. With no renderer yet, the next paint picks
					// up the edit mode during layout.
					if (renderer != null) {
						renderer.setCaretActive(entry.getEditMode());
						Rectangle caretArea = renderer.getCaretRect();
						aVisible.repaint(caretArea.x, caretArea.y, caretArea.width + 1, caretArea.height + 1);
					}
					break;
				}

				case HVisible.SIZE_CHANGE:
				case HVisible.UNKNOWN_CHANGE:
					doWidgetLayout(aVisible);
					aVisible.repaint();
					break;

				default:
					aVisible.repaint();
				}
			}
		} else {
			aVisible.repaint();
		}
	}

	/**
	 * Clones the look.
	 * @return The cloned HMultilineEntryLook.
	 * @exception CloneNotSupportedException If the object's class does not support the <code>Cloneable</code> interface.
	 */

	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
