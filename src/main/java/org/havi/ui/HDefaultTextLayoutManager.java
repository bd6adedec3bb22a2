package org.havi.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * <p>
 * This class queries font metrics to determine the size of a Text object for the HAVi look and
 * feel.
 * </p>
 */
public class HDefaultTextLayoutManager implements HTextLayoutManager {

    /**
     * Created on the first render call and reused afterwards. Later calls only refresh its
     * alignment, while font metrics, bounds and text are passed to every render call.
     */
    private TextRenderer renderer = null;
    private final Object rendererLock = new Object();

    /**
     * Return the maximum size for the <CODE>HVisible</CODE>.
     * <p>
     * Find the largest size for the <CODE>HVisible's</CODE> Strings associated with
     * each of its states. Pick the maximum of these
     * </p>
     * 
     * @param c
     *            The <CODE>HVisible</CODE> component whose size is to be calculated.
     * @return The maximum size (width and height) for the text Strings associated with
     *         the <CODE>HVisible</CODE> c. If c is null an empty <CODE>Dimension</CODE> is
     *         returned (0,0).
     */
    public Dimension getMaximumSize(HVisible c) {
        Dimension dimension = new Dimension(0, 0);

        if(c != null) {
            Dimension tempDimension = HToolkit.getMaxStringSize(c);
            // Only the width is tested, so a result with zero width yields (0,0) even if its
            // height is nonzero. The minimum, preferred and maximum sizes all use this same
            // computation.
            if(tempDimension.width>0) { // Dimension of 0 means that no Strings
                dimension.width = tempDimension.width;
                dimension.height = tempDimension.height;
            }
        }
        return dimension;
    }

    /**
     * Return the minimum size for the <CODE>HVisible</CODE>.
     * <p>
     * Find the largest size for the <CODE>HVisible's</CODE> strings associated with
     * each of its states. Pick the maximum of these.
     * </p>
     * 
     * @param c
     *            The <CODE>HVisible</CODE> component whose size is to be calculated.
     * @return The minimum size (width and height) for the text Strings associated with
     *         the <CODE>HVisible</CODE> c. If c is null or there are no appropriate Strings
     *         associated with the HVisible c, then an empty <CODE>Dimension</CODE> is
     *         returned (0,0).
     */
    public Dimension getMinimumSize(HVisible c) {
        Dimension dimension = new Dimension(0, 0);

        if(c != null) {
            Dimension tempDimension = HToolkit.getMaxStringSize(c);
            if(tempDimension.width>0) { // Dimension of 0 means that no Strings
                dimension.width = tempDimension.width;
                dimension.height = tempDimension.height;
            }
        }
        return dimension;
    }

    /**
     * <p>
     * Return the preferred size for the <CODE>HVisible</CODE>.
     * </p><p>
     * Find the largest size for the <CODE>HVisible's</CODE> Strings associated with
     * each of its states. Pick the maximum of these.
     * </p>
     * 
     * @param c
     *            The <CODE>HVisible</CODE> component whose size is to be calculated.
     * @return The preferred size (width and height) for the text Strings associated with
     *         the <CODE>HVisible</CODE> c. If c is null an empty <CODE>Dimension</CODE> is
     *         returned (0,0).
     */
    public Dimension getPreferredSize(HVisible c) {
        Dimension dimension = new Dimension(0, 0);

        if(c != null) {
            Dimension tempDimension = HToolkit.getMaxStringSize(c);
            if(tempDimension.width>0) { // Dimension of 0 means that no Strings
                dimension.width = tempDimension.width;
                dimension.height = tempDimension.height;
            }
        }
        return dimension;
    }

    /**
     * Renders the text within the visible's bounds, less the given insets.
     */
    public void render(String text, Graphics g, HVisible visible, Insets insets) {
        // getBounds returns a copy in parent coordinates. x and y are reset because drawing
        // happens in the visible's own coordinate space, and changing the copy does not move the
        // visible.
        Rectangle rect = visible.getBounds();
        if (insets == null) {
            rect.x = 0;
            rect.y = 0;

        }
        else {
            rect.x = insets.left;
            rect.y = insets.top;
            // Example: a width of 100 with a left inset of 4 and a right inset of 6 leaves 90,
            // starting at x = 4.
            rect.width -= ( insets.left + insets.right );
            rect.height -= ( insets.top + insets.bottom );

        }
        FontMetrics fm = g.getFontMetrics( g.getFont());

        // The lock guards the lazy creation, so only one renderer is ever made and alignment
        // updates do not interleave with it.
        synchronized (rendererLock) {
            if (renderer == null) {
                renderer = new TextRenderer( fm, rect, text, visible.getHorizontalAlignment(), visible.getVerticalAlignment() );
            }else {
                renderer.setVAlign( visible.getVerticalAlignment() );
                renderer.setHAlign( visible.getHorizontalAlignment() );
            }
        }
        renderer.render( fm, rect, text, g );
    }
}
