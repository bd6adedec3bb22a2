package org.havi.ui;

import java.awt.Point;

/**
 * A look that can tell which part of an HOrientable lies under a point.
 */
public interface HAdjustableLook extends HLook {

    public static final int ADJUST_NONE = -1;
    public static final int ADJUST_BUTTON_LESS = -2;
    public static final int ADJUST_BUTTON_MORE = -3;
    public static final int ADJUST_PAGE_LESS = -4;
    public static final int ADJUST_PAGE_MORE = -5;
    public static final int ADJUST_THUMB = -6;

    /**
     * Returns one of the ADJUST constants, or an item index.
     */
    public int hitTest(HOrientable component, Point pt);

    public Integer getValue(HOrientable component, Point pt);
}
