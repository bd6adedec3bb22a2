/*
 * Lays out and paints the single line of text of an HSinglelineEntry together with its caret, and
 * reports the widget's minimum, preferred and maximum sizes. calculateDisplayedString builds the
 * shown string from the entry's content by masking it with the echo character, optionally
 * inserting thousand separators and turning line breaks into spaces. doWidgetLayout then places
 * the text area, baseline, caret and horizontal scroll from the font metrics and insets.
 * widgetChanged reruns these steps for each change hint and returns the rectangle to repaint.
 * Layout measures the shown string, so the string must be rebuilt before layout whenever the
 * content or formatting changes.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class SinglelineTextRenderer {

    /**
     * Horizontal pixel offset that shifts the text left so the caret stays inside textArea; it is
     * reset to 0 whenever textArea's bounds change.
     */
    public int scroll;
    /**
     * Clip area for the text: one font height tall, spanning the entry width minus the left and
     * right insets.
     */
    public Rectangle textArea;
    /**
     * Caret outline in widget coordinates; it is drawn with drawRect, so it covers one pixel more
     * than its width and height.
     */
    public Rectangle caretRect;
    /**
     * Text baseline origin, already shifted by -scroll after layout.
     */
    private Point strOrg;
    private boolean caretHorizontal;
    private boolean showThousandSeparators;
    private String thousandSeparator;
    /**
     * Length of the raw text content before separators are inserted; calculateCaretPos uses it to
     * map caret indexes into the shown string.
     */
    int realLength;
    private HSinglelineEntry entry;
    /**
     * Shown string after masking, separators and line-break replacement; this is what is painted
     * and measured.
     */
    private String string;
    private Insets insets;
    private static final int MINIMUM_CARET_WIDTH = 7;
    private static final int DEFAULT_CARET_WIDTH = 10;
    private static final int CARET_HEIGHT = 2;
    private static final int FIXED_WIDTH = 352;
    private static final int MINIMUM_WIDTH = 120;
    private static final int CHARS_BETWEEN_THOUSAND_SEPERATOR = 3;


    //
    // CONSTRUCTORS
    //

    public SinglelineTextRenderer(final HSinglelineEntry entry, final Insets insets) {
        scroll = 0;
        textArea = new Rectangle(0, 0, 0, 0);
        caretRect = new Rectangle(0, 0, 0, 0);
        strOrg = new Point(0, 0);
        caretHorizontal = false;
        showThousandSeparators = false;
        thousandSeparator = ",";
        realLength = 0;
        this.entry = null;
        string = "";
        this.insets = null;
        this.entry = entry;
        this.insets = insets;
        // The string must exist before layout, because doWidgetLayout measures it to place the
        // caret and compute scroll.
        calculateDisplayedString();
        doWidgetLayout();
    }


    public void drawString(final Graphics g) {
        final Graphics _g = g.create();
        // Clipping to textArea hides the parts of the scrolled text that lie outside the insets.
        _g.clipRect(textArea.x, textArea.y, textArea.width, textArea.height);
        _g.drawString(string, strOrg.x, strOrg.y);
        // The caret outline is drawn only while the entry is in edit mode.
        if (entry.getEditMode()) {
            g.drawRect(caretRect.x, caretRect.y, caretRect.width, caretRect.height);
        }
        _g.dispose();
    }

    //
    // UPDATE METHODS
    //

    public Rectangle widgetChanged(final HChangeData[] changes) {
        // Each handled hint overwrites r, so with several changes the result is the rectangle for
        // the last handled hint. The result is null when changes is null or empty, or when it
        // holds only unhandled hints.
        Rectangle r = null;
        if (changes != null) {
            for (int i = 0; i < changes.length; ++i) {
                switch (changes[i].hint) {
                    case HVisible.TEXT_CONTENT_CHANGE: {
                        calculateDisplayedString();
                        r = new Rectangle(textArea);
                        // One extra row is added because a horizontal caret, drawn with drawRect,
                        // reaches one pixel below textArea. Only the string is rebuilt here; caret
                        // and scroll keep their old layout until a later hint runs doWidgetLayout.
                        ++r.height;
                        break;
                    }
                    case HVisible.CARET_POSITION_CHANGE: {
                        r = new Rectangle(caretRect);
                        // The old caret rectangle is grown by drawRect's extra pixel and then
                        // joined with the new one, so both the erased caret and the moved caret
                        // are repainted.
                        ++r.width;
                        ++r.height;
                        final int oldScroll = scroll;
                        doWidgetLayout();
                        r.add(caretRect);
                        ++r.width;
                        // A changed scroll means all the text shifted, so the whole text area must
                        // be repainted.
                        if (oldScroll != scroll) {
                            r.add(textArea);
                        }
                        break;
                    }
                    case HVisible.ECHO_CHAR_CHANGE: {
                        calculateDisplayedString();
                        doWidgetLayout();
                        // Returns the textArea field itself rather than a copy.
                        r = textArea;
                        break;
                    }
                    case HVisible.EDIT_MODE_CHANGE: {
                        // Edit mode only shows or hides the caret, so only the caret's area needs
                        // repainting.
                        r = new Rectangle(caretRect);
                        ++r.width;
                        ++r.height;
                        break;
                    }
                    case HVisible.SIZE_CHANGE:
                    case HVisible.UNKNOWN_CHANGE: {
                        doWidgetLayout();
                        r = textArea;
                        break;
                    }
                }
            }
        }
        return r;
    }

    private void doWidgetLayout() {
        final FontMetrics fontMetrics = HToolkit.getFontMetrics(entry);
        final int leading = fontMetrics.getLeading();
        final int fontHeight = fontMetrics.getHeight();
        strOrg.x = insets.left;
        strOrg.y = leading / 2 + fontMetrics.getAscent() + insets.top;
        final Dimension size = entry.getSize();
        // The size is clamped to at least 20 pixels plus insets in width and one font height plus
        // insets in height, so textArea's width is never below 20.
        size.width = Math.max(size.width, insets.left + insets.right + 20);
        size.height = Math.max(size.height, fontHeight + insets.top + insets.bottom);
        final int _x = strOrg.x;
        final int _y = insets.top;
        final int _width = size.width - strOrg.x - insets.right;
        final int _height = fontHeight;
        // Changing textArea's bounds resets scroll, so after a resize calculateScrollOffset starts
        // from the unscrolled text.
        if (_x != textArea.x || _y != textArea.y || _width != textArea.width || _height != textArea.height) {
            scroll = 0;
            textArea.setBounds(_x, _y, _width, _height);
        }
        final int caretPos = calculateCaretPos();
        setCaretDimensions(fontMetrics, caretPos);
        int stringWidth = 0;
        // Guards the substring call when the mapped caret index lies past the shown string;
        // stringWidth then stays 0.
        if (caretPos <= string.length()) {
            stringWidth = fontMetrics.stringWidth(string.substring(0, caretPos));
        }
        scroll = calculateScrollOffset(fontMetrics, caretPos, stringWidth);
        // strOrg.x was set to insets.left above, so subtracting scroll shifts the text left by the
        // scroll amount.
        strOrg.x -= scroll;
        caretRect.x = strOrg.x + stringWidth;
        // Puts the caret's bottom at the bottom of the font line. strOrg.y is top + leading/2 +
        // ascent, so this equals top + fontHeight - caretRect.height. Example: leading 2, ascent
        // 12, descent 3 and top 4 give strOrg.y 17. A vertical caret of height 17 then lands at y
        // 4, and a horizontal caret of height 1 lands at y 20.
        caretRect.y = strOrg.y + fontMetrics.getDescent() + leading - leading / 2 - caretRect.height;
    }

    /**
     * Maps the entry's caret index in the raw text to an index in the shown string. It adds one
     * separator length for each separator before the caret and caps the result at the shown
     * length.
     */
    private int calculateCaretPos() {
        int caretPos = entry.getCaretCharPosition();
        final int strLen = string.length();
        if (showThousandSeparators) {
            final int offset = realLength % CHARS_BETWEEN_THOUSAND_SEPERATOR;
            int firstGroupLength = ((offset == 0) ? CHARS_BETWEEN_THOUSAND_SEPERATOR : offset);
            // rest shifts the group count so that a separator is counted once the caret has passed
            // the first, possibly shorter, group. Example: realLength 7, shown as 1,234,567, gives
            // offset 1 and rest 3. Caret 1 then gives (1+3-1)/3 = 1 separator and index 2, and
            // caret 4 gives 2 separators and index 6.
            int rest = Math.abs(firstGroupLength - 4);
            // With three characters or fewer there is no separator; rest 0 keeps (caretPos - 1) /
            // 3 at 0 for caret positions 0 to 3.
            if (realLength <= CHARS_BETWEEN_THOUSAND_SEPERATOR) {
                rest = 0;
            }
            caretPos = Math.min(caretPos + ((caretPos + rest - 1) / CHARS_BETWEEN_THOUSAND_SEPERATOR) * thousandSeparator.length(), strLen);
        }
        return caretPos;
    }

    /**
     * A horizontal caret is an underline as wide as the character under it, or 10 when past the
     * end. That width is raised to at least 7 and then reduced by one for drawRect's extra pixel,
     * so a 3-pixel 'i' gives 6. A vertical caret is a zero-width line as tall as textArea.
     */
    private void setCaretDimensions(final FontMetrics fontMetrics, final int caretPos) {
        if (caretHorizontal) {
            int charWidth = DEFAULT_CARET_WIDTH;
            if (caretPos < string.length()) {
                charWidth = fontMetrics.charWidth(string.charAt(caretPos));
            }
            caretRect.width = Math.max(charWidth, MINIMUM_CARET_WIDTH) - 1;
            caretRect.height = 1;
        } else {
            caretRect.width = 0;
            caretRect.height = textArea.height;
        }
    }

    /**
     * Keeps the current scroll unless the caret is off either edge or the end of the text sits
     * left of the right edge.
     */
    private int calculateScrollOffset(final FontMetrics fontMetrics, final int caretPos, final int stringWidth) {
        int result = scroll;
        // Caret past the right edge: scroll so the caret's right side touches the edge. Example:
        // width 100, caret width 0, stringWidth 150 and scroll 0 give 50.
        if (stringWidth - scroll > textArea.width - caretRect.width) {
            result = stringWidth - (textArea.width - caretRect.width);
        } else if (stringWidth - scroll < 0) {
            result = stringWidth;
        } else {
            final int textWidth = fontMetrics.stringWidth(string);
            // This simplifies to textWidth - scroll < textArea.width, meaning blank space follows
            // the text. Scroll back so the text end meets the right edge, leaving room for the
            // caret when it is at the end, and never go below 0.
            if (stringWidth - scroll < textArea.width - (textWidth - stringWidth)) {
                if (caretPos < string.length()) {
                    result = Math.max(textWidth - textArea.width, 0);
                } else {
                    result = Math.max(textWidth - (textArea.width - caretRect.width), 0);
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds string from the content for the current interaction state; null content gives an
     * empty string and realLength 0.
     */
    private void calculateDisplayedString() {
        final int state = entry.getInteractionState();
        String textContent = entry.getTextContent(state);
        if (textContent == null) {
            textContent = "";
            realLength = 0;
        } else {
            realLength = textContent.length();
            if (entry.echoCharIsSet() || showThousandSeparators) {
                final StringBuffer sb = new StringBuffer(textContent);
                // Masking runs before separators are inserted, so the separators stay visible
                // while the characters are replaced by the echo character.
                if (entry.echoCharIsSet()) {
                    final char echoChar = entry.getEchoChar();
                    for (int i = 0; i < realLength; ++i) {
                        sb.setCharAt(i, echoChar);
                    }
                }
                if (showThousandSeparators) {
                    // currentTSPos counts the separators and firstTSPos is the index of the first
                    // one. When the length is a multiple of 3, the first group is full and one
                    // fewer separator is needed. Example: realLength 7 gives 2 separators,
                    // inserted at 1 and then at 2 + 3 = 5, which yields 1,234,567.
                    int currentTSPos = realLength / CHARS_BETWEEN_THOUSAND_SEPERATOR;
                    int firstTSPos = realLength % CHARS_BETWEEN_THOUSAND_SEPERATOR;
                    if (firstTSPos == 0) {
                        firstTSPos = CHARS_BETWEEN_THOUSAND_SEPERATOR;
                        --currentTSPos;
                    }
                    final int tsLen = thousandSeparator.length();
                    for (int count = 0; count < currentTSPos; ++count) {
                        sb.insert(firstTSPos + count * CHARS_BETWEEN_THOUSAND_SEPERATOR, thousandSeparator);
                        // Each insertion lengthens the buffer, so each later index is moved on by
                        // the separator length.
                        firstTSPos += tsLen;
                    }
                }
                textContent = sb.toString();
            }
            // Carriage returns and line feeds become spaces so the text stays on a single line.
            if (textContent.indexOf(13) != -1) {
                textContent = textContent.replace('\r', ' ');
            }
            if (textContent.indexOf(10) != -1) {
                textContent = textContent.replace('\n', ' ');
            }
        }
        string = textContent;
    }


    //
    // PUBLIC INTERFACE
    //

    public void setCaretHorizontal(final boolean horizontal) {
        // Takes effect at the next layout; the caret dimensions are not recomputed here.
        caretHorizontal = horizontal;
    }

    public void setShowThousandSeparator(final boolean showThousandSeparator) {
        // Only an actual change rebuilds and relays out. The rebuild must come first because
        // layout measures the rebuilt string.
        if (showThousandSeparators != showThousandSeparator) {
            showThousandSeparators = showThousandSeparator;
            calculateDisplayedString();
            doWidgetLayout();
        }
    }

    public void setThousandSeparator(final String thousandSeparator) {
        // Only stores the separator; the shown string picks it up the next time
        // calculateDisplayedString runs, for example on a text-content or echo-character change.
        this.thousandSeparator = thousandSeparator;
    }

    public Dimension getMinimumSize() {
        // Order of preference: the measured text plus insets, then the entry's default size plus
        // insets, then a width of 120 with one font height plus insets. A horizontal caret adds 2
        // pixels of height.
        final Dimension minimumSize = new Dimension(0, 0);
        final Dimension defaultSize = entry.getDefaultSize();
        final FontMetrics fontMetrics = HToolkit.getFontMetrics(entry);
        final int state = entry.getInteractionState();
        final Dimension textSize = HToolkit.getStringDims(entry.getTextContent(state), fontMetrics);
        if (textSize.width > 0) {
            minimumSize.width = textSize.width + insets.left + insets.right;
            minimumSize.height = fontMetrics.getHeight() + insets.top + insets.bottom;
            if (caretHorizontal) {
                minimumSize.height += CARET_HEIGHT;
            }
        } else if (!HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
            minimumSize.width = defaultSize.width + insets.left + insets.right;
            minimumSize.height = defaultSize.height + insets.top + insets.bottom;
        } else {
            minimumSize.width = MINIMUM_WIDTH;
            minimumSize.height = fontMetrics.getHeight() + insets.top + insets.bottom;
            if (caretHorizontal) {
                minimumSize.height += CARET_HEIGHT;
            }
        }
        return minimumSize;
    }

    public Dimension getPreferredSize() {
        // Unlike getMinimumSize, a set default size wins over the measured text. Without one, the
        // measured text comes first, then the current size if both its dimensions are non-zero,
        // then a width of 352 plus insets.
        final Dimension preferredSize = new Dimension(0, 0);
        final Dimension defaultSize = entry.getDefaultSize();
        if (!HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
            preferredSize.width = defaultSize.width + insets.left + insets.right;
            preferredSize.height = defaultSize.height + insets.top + insets.bottom;
        } else {
            final FontMetrics fontMetrics = HToolkit.getFontMetrics(entry);
            final int state = entry.getInteractionState();
            final String textContent = entry.getTextContent(state);
            final Dimension textSize = HToolkit.getStringDims(textContent, fontMetrics);
            final Dimension size = entry.getSize();
            if (textSize.width > 0) {
                preferredSize.width = textSize.width + insets.left + insets.right;
                preferredSize.height = fontMetrics.getHeight() + insets.top + insets.bottom;
                if (caretHorizontal) {
                    preferredSize.height += CARET_HEIGHT;
                }
                if (showThousandSeparators && textContent.length() > CHARS_BETWEEN_THOUSAND_SEPERATOR) {
                    final int separatorWidth = fontMetrics.stringWidth(thousandSeparator);
                    // Estimates separator space as (separatorWidth * length) / 3 using the raw
                    // length. For example, a separator width of 4 and 7 characters add 9 pixels.
                    preferredSize.width += separatorWidth * textContent.length() / CHARS_BETWEEN_THOUSAND_SEPERATOR;
                }
            } else if (size.width != 0 && size.height != 0) {
                preferredSize.width = size.width;
                preferredSize.height = size.height;
            } else {
                preferredSize.width = FIXED_WIDTH + insets.left + insets.right;
                preferredSize.height = fontMetrics.getHeight() + insets.top + insets.bottom;
                if (caretHorizontal) {
                    preferredSize.height += CARET_HEIGHT;
                }
            }
        }
        return preferredSize;
    }

    public Dimension getMaximumSize() {
        // With text, the maximum is the text's own size plus insets, with extra room for a
        // horizontal caret. With no measurable text, both dimensions are Short.MAX_VALUE, which
        // leaves them effectively unbounded.
        final Dimension maximumSize = new Dimension(0, 0);
        final FontMetrics fontMetrics = HToolkit.getFontMetrics(entry);
        final int state = entry.getInteractionState();
        final String textContent = entry.getTextContent(state);
        final Dimension textSize = HToolkit.getStringDims(textContent, fontMetrics);
        if (textSize.width > 0) {
            maximumSize.width = textSize.width + insets.left + insets.right;
            maximumSize.height = fontMetrics.getHeight() + insets.top + insets.bottom;
            if (caretHorizontal) {
                maximumSize.width += DEFAULT_CARET_WIDTH;
                maximumSize.height += CARET_HEIGHT;
            }
        } else {
            maximumSize.width = Short.MAX_VALUE;
            maximumSize.height = Short.MAX_VALUE;
        }
        return maximumSize;
    }
}
