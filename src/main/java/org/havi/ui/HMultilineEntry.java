/*
 * Adds line and page caret movement to the single-line entry, taking line geometry from an
 * HMultilineEntryLook. processHTextEvent handles the previous and next line and page events. It
 * notifies this class's own text listeners of caretMoved only when the caret position really
 * changed, then passes the event on to the superclass. Listeners are kept both in a local
 * multicaster chain and in the superclass, so add and remove must stay paired. Every constructor
 * ends in the full one, which installs the shared static default look.
 */
package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Font;

import org.havi.ui.event.HTextEvent;
import org.havi.ui.event.HTextListener;

public class HMultilineEntry extends HSinglelineEntry
{
    private static final String ENTNAME = HMultilineEntry.class.getName();

    /**
     * Shared by every instance built afterwards; setDefaultLook changes only what later
     * constructions install.
     */
    private static HSinglelineEntryLook defaultLook = new HMultilineEntryLook();

    /**
     * Multicaster chain used only for the caretMoved notices fired by processHTextEvent; null
     * while no listener is registered.
     */
    private HTextListener textListenerList = null;

    private static final int DEFAULT_MAX_CHARS = 16;

    public HMultilineEntry()
    {
        this(null,
             0, 0, -1, -1, DEFAULT_MAX_CHARS, null, null);
    }

    public HMultilineEntry(int maxchars)
    {
        this(null, 0, 0, -1, -1, maxchars, null,
             null);
    }

    public HMultilineEntry(int xpos, int ypos, int width, int height,
                           int maxchars)
    {
        this(null, xpos, ypos, width, height,
             maxchars, null, null);
    }

    public HMultilineEntry(String s, int xpos, int ypos, int width, int height,
                           int maxchars, Font font, Color color)
    {
        super(s, xpos, ypos, width, height, maxchars, font, color);

        // A rejected default look is only logged, leaving whatever look the superclass constructor
        // set.
        try
        {
            super.setLook(defaultLook);
        }
        catch (HInvalidLookException ilex)
        {
            Log.debug(ENTNAME, ilex, "setLook() failed");
        }
    }

    public HMultilineEntry(String s, int maxchars, Font font, Color color)
    {
        this(s, 0, 0, -1, -1, maxchars, font, color);
    }

    public void addHTextListener(HTextListener hTextListener)
    {
        textListenerList = HEventMulticaster.add(textListenerList,
                                                 hTextListener);
        super.addHTextListener(hTextListener);
    }

    public void caretNextLine()
    {
        // Without an HMultilineEntryLook the caret stays put, so processHTextEvent fires no
        // caretMoved notice.
        HLook look = getLook();
        if (look != null && (look instanceof HMultilineEntryLook))
        {
            HMultilineEntryLook theLook = (HMultilineEntryLook) look;
            setCaretCharPosition(theLook.getCaretPositionNextLine(this));
        }
    }

    public void caretPreviousLine()
    {
        HLook look = getLook();
        if (look != null && (look instanceof HMultilineEntryLook))
        {
            HMultilineEntryLook theLook = (HMultilineEntryLook) look;
            setCaretCharPosition(theLook.getCaretPositionPreviousLine(this));
        }
    }

    private void fireCaretMovedChange(HTextEvent e)
    {
        if (textListenerList != null)
        {
            textListenerList.caretMoved(e);
        }
    }

    public static HSinglelineEntryLook getDefaultLook()
    {
        return defaultLook;
    }

    /**
     * Returns the index of the last line break at or before ccpos, or 0 if ccpos comes before
     * every break or the array is empty. Example: breaks 0, 10, 25 with ccpos 12 give 1.
     */
    private int getLineIndex(int ccpos, int lbreaks[])
    {
        int lIndex = 0;
        for (int i = 0; i < lbreaks.length && ccpos >= lbreaks[i]; i++)
        {
            lIndex = i;
        }
        return lIndex;
    }

    /**
     * Moves the caret by one page, a page being one line fewer than the visible line count. The
     * caret is set twice: first on the line at mIndex, then on the line offIndex away from it,
     * which lands a page from the caret's old line.
     */
    private void movePage(boolean forward)
    {
        HLook look = getLook();
        if (look != null && (look instanceof HMultilineEntryLook))
        {
            HMultilineEntryLook theLook = (HMultilineEntryLook) look;
            int linebreaks[] = theLook.getSoftLineBreakPositions(this);
            int lineIndex = getLineIndex(getCaretCharPosition(), linebreaks);
            int visbreaks[] = theLook.getVisibleSoftLineBreakPositions(this);

            int length = visbreaks.length;
            if (length > 1)
            {
                length--;
                int firstVisibleLine = getLineIndex(visbreaks[0], linebreaks);
                int mIndex = 0;
                int offIndex = 0;
                if (forward)
                {
                    int bound = linebreaks.length - 1;
                    mIndex = Math.min(bound, firstVisibleLine + (length + length));
                    offIndex = lineIndex - (firstVisibleLine + length);
                }
                else
                {
                    mIndex = Math.max(0, firstVisibleLine - length);
                    offIndex = lineIndex - firstVisibleLine;
                }
                int pos = theLook.getCaretCharPositionForLine(this,
                                                              linebreaks[mIndex]);
                setCaretCharPosition(pos);
                pos = theLook.getCaretCharPositionForLine(this,
                                                          linebreaks[mIndex + offIndex]);
                setCaretCharPosition(pos);
            }
            else if (length == 1)
            {
                // With one visible line, a page is a single line.
                if (forward)
                {
                    setCaretCharPosition(theLook.getCaretPositionNextLine
                                         (this));
                }
                else
                {
                    setCaretCharPosition(theLook.getCaretPositionPreviousLine
                                         (this));
                }
            }
        }
    }

    public void processHTextEvent(HTextEvent e)
    {
        // A disabled entry ignores the event entirely, including the superclass handling.
        if (isEnabled())
        {
            int id = e.getID();
            int old = getCaretCharPosition();
            switch (id)
            {
                case HTextEvent.CARET_PREV_LINE:
                    caretPreviousLine();
                    break;
                case HTextEvent.CARET_NEXT_LINE:
                    caretNextLine();
                    break;
                case HTextEvent.CARET_PREV_PAGE:
                    movePage(false);
                    break;
                case HTextEvent.CARET_NEXT_PAGE:
                    movePage(true);
                    break;
            }
            // Only fire change if the caret position changed.
            if (old != getCaretCharPosition())
            {
                fireCaretMovedChange(e);
            }

            super.processHTextEvent(e);
        }
    }

    public void removeHTextListener(HTextListener hTextListener)
    {
        textListenerList = HEventMulticaster.remove(textListenerList,
                                                    hTextListener);
        super.removeHTextListener(hTextListener);
    }

    public static void setDefaultLook(HMultilineEntryLook hMultilineEntryLook)
    {
        defaultLook = hMultilineEntryLook;
    }

    /**
     * Accepts any single-line look as the shared default.
     */
    public static void setDefaultLook(HSinglelineEntryLook
                                      hSinglelineEntryLook)
    {
        defaultLook = hSinglelineEntryLook;
    }

    /**
     * Accepts only null or a multi-line look; a plain single-line look throws
     * HInvalidLookException.
     */
    public void setLook(HLook hLook) throws HInvalidLookException
    {
        if (hLook == null || hLook instanceof HMultilineEntryLook)
        {
            super.setLook(hLook);
        }
        else
        {
            throw new HInvalidLookException();
        }
    }
}
