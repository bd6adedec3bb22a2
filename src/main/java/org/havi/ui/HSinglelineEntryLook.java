package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * One instance can serve many entries. Per-component state lives in a LookData stored on each
 * HVisible, keyed by this look's class.
 */
public class HSinglelineEntryLook implements HExtendedLook
{
    /**
     * The width of the focus border.
     */
    private static final int FOCUS_BORDER_WIDTH = 2;

    /**
     * The default insets.
     */
    private static final Insets DEFAULT_INSETS;

    static
    {
        // With FOCUS_BORDER_WIDTH 2, this gives insets of 4 at top and bottom and 6 at left and
        // right.
        DEFAULT_INSETS = new Insets(FOCUS_BORDER_WIDTH * 2, FOCUS_BORDER_WIDTH * 3,
                                    FOCUS_BORDER_WIDTH * 2, FOCUS_BORDER_WIDTH * 3);
    }

    private static final int HORI_DIAMETER = 10;

    private static final int VERT_DIAMETER = 10;

    class LookData
    {
        /**
         * Built on first use for each component and kept for its lifetime.
         */
        SinglelineTextRenderer renderer = null;
    }

    public HSinglelineEntryLook()
    {

    }

    /**
     * Implement this method to change how background will be filled.
     * @param g The graphics object to draw upon.
     * @param c The HComponent.
     * @param stateMask Represents the state of the Component using this
     * method.
     */
    public void fillBackground(java.awt.Graphics g, org.havi.ui.HVisible c, int stateMask)
    {
        if (c != null && g != null)
        {
            Dimension size = c.getSize();

            if (c.getBackgroundMode()==HVisible.BACKGROUND_FILL)
            {
                g.setColor(c.getBackground());
                g.fillRect(0, 0, size.width, size.height);
            }
            else
            {
                // Three stacked rounded rectangles. For a 100x30 component, the darker one is
                // 96x26 at (2,2), the brighter one 94x24 at (4,4), and the base one 92x22 at
                // (4,4). This leaves a darker edge at top and left and a brighter one at right and
                // bottom.
                int width = size.width - 2*FOCUS_BORDER_WIDTH;
                int height = size.height - 2*FOCUS_BORDER_WIDTH;

                Color color = c.getBackground();

                g.setColor(color.darker());
                g.fillRoundRect(FOCUS_BORDER_WIDTH, FOCUS_BORDER_WIDTH,
                                width, height, HORI_DIAMETER, VERT_DIAMETER);

                g.setColor(color.brighter());
                g.fillRoundRect(2*FOCUS_BORDER_WIDTH, 2*FOCUS_BORDER_WIDTH,
                                width-FOCUS_BORDER_WIDTH,
                                height-FOCUS_BORDER_WIDTH,
                                HORI_DIAMETER, VERT_DIAMETER);

                g.setColor(color);
                g.fillRoundRect(2*FOCUS_BORDER_WIDTH, 2*FOCUS_BORDER_WIDTH,
                                width-2*FOCUS_BORDER_WIDTH,
                                height-2*FOCUS_BORDER_WIDTH,
                                HORI_DIAMETER, VERT_DIAMETER);
            }
        }
        else
        {
            System.out.println("HAnimateLook.fillBackground: error. Bad HVisible or Graphics object!");
        }
    }

    /**
     * Implement this method to change how borders will be rendered.
     * @param g The graphics object to draw upon.
     * @param c The HComponent.
     * @param stateMask Represents the state of the Component using this
     * method.
     */
    public void renderBorders(java.awt.Graphics g, org.havi.ui.HVisible c, int stateMask)
    {
        if (c != null && g != null)
        {
            // Any HVisible that is not an HSinglelineEntry throws ClassCastException here.
            HSinglelineEntry entry = (HSinglelineEntry)c;

            Dimension size=c.getSize();

            // Borders are drawn only while selected, in whatever color g already holds. For
            // 100x30, the rectangles are (1,1,97,27) and (0,0,99,29).
            if (entry.isSelected())
            {
                g.drawRoundRect(FOCUS_BORDER_WIDTH / 2,
                                FOCUS_BORDER_WIDTH / 2,
                                (size.width - FOCUS_BORDER_WIDTH / 2 - FOCUS_BORDER_WIDTH / 2 - FOCUS_BORDER_WIDTH / 2),
                                (size.height - FOCUS_BORDER_WIDTH / 2 - FOCUS_BORDER_WIDTH / 2 - FOCUS_BORDER_WIDTH / 2),
                                HORI_DIAMETER, VERT_DIAMETER);

                g.drawRoundRect(0, 0,
                                size.width-FOCUS_BORDER_WIDTH / 2,
                                size.height-FOCUS_BORDER_WIDTH / 2,
                                HORI_DIAMETER, VERT_DIAMETER);
            }
        }
        else
        {
            System.out.println("HAnimateLook.renderBorders: error. Bad HVisible or Graphics object!");
        }
    }

    /**
     * Implement this method to change how the component will be rendered.
     * @param g The graphics object to draw upon.
     * @param c The HComponent.
     * @param stateMask represents the state of the Component using this
     * method.
    */
    public void renderVisible(java.awt.Graphics g, org.havi.ui.HVisible c, int stateMask)
    {
        if (c != null && g != null)
        {
            LookData lookData = getLookData(c);

            // A disabled component is always drawn in gray.
            g.setColor(c.isEnabled() ?  c.getForeground() : Color.gray);

            lookData.renderer.drawString(g);
        }
        else
        {
            System.out.println("HAnimateLook.renderVisible: error. Bad HVisible or Graphics object!");
        }
    }

    /**
     * Returns the fixed default insets.
     */
    public Insets getInsets(HVisible v)
    {
        return DEFAULT_INSETS;
    }

    /**
     * Creates the LookData and its renderer on the first call for a component. Later calls return
     * the stored one, so the insets are read only once.
     */
    private LookData getLookData(HVisible v)
    {
        LookData rtn = null;

        LookData prevLookData
                         = (LookData) v.getLookData(HSinglelineEntryLook.class);

        if (prevLookData == null)
        {
            rtn = new LookData();
            v.setLookData(HSinglelineEntryLook.class, rtn);
            rtn.renderer = new SinglelineTextRenderer((HSinglelineEntry) v, getInsets(v));
        }
        else
        {
            rtn = prevLookData;
        }

        return rtn;
    }

    /**
     * The maximum space allowed to the view, it will not be expandable
     * beyond this
     */
    public Dimension getMaximumSize(HVisible c)
    {
        return getLookData(c).renderer.getMaximumSize();
    }

    public Dimension getMinimumSize(HVisible c)
    {
        return getLookData(c).renderer.getMinimumSize();
    }

    public Dimension getPreferredSize(HVisible c)
    {
        return getLookData(c).renderer.getPreferredSize();
    }

    /**
     * Return true if this HLook will fill the complete bounds of the
     * component.
     * @param c The HVisible object.
     * @return true if the complete bounds of the component will be filled.
     */
    public boolean isOpaque(HVisible c)
    {
        return c.getBackgroundMode() == HVisible.BACKGROUND_FILL;
    }

    /***************************************************************
    * Look and feel related interface to AWT components.
    ***************************************************************/

    /**
     * Implement this method to show how the component will look.
     * @param g The graphics object to draw upon.
     * @param v The HVisible.
     * @param stateMask Represents the state of the Component using this
     * method.
     */
    public void showLook(Graphics g, HVisible v, int stateMask)
    {
        // The order paints the background, then the borders, then the text on top.
        fillBackground(g,v,stateMask);
        renderBorders(g,v,stateMask);
        renderVisible(g,v,stateMask);
    }

    /**
     * The renderer updates first and returns the area to repaint, or null.
     */
    public void widgetChanged(HVisible comp, HChangeData[] changedAttributes)
    {
        Rectangle rect =
          getLookData(comp).renderer.widgetChanged(changedAttributes);

        if (changedAttributes != null)
        {
            for (int i = 0; i < changedAttributes.length; i++)
            {
                switch (changedAttributes[i].hint)
                {
                    // These changes repaint the whole component
                    case HVisible.STATE_CHANGE:
                    case HVisible.UNKNOWN_CHANGE:
                        // Repaint takes coordinates relative to the component, so the bounds are
                        // moved to the origin.
                        rect = comp.getBounds();
                        rect.x = 0; rect.y = 0;
                        break;
                }
            }
        }
        else
            comp.repaint();

        if (rect != null)
            comp.repaint(rect.x, rect.y, rect.width, rect.height);
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}
