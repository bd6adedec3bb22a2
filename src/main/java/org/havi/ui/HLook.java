package org.havi.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * Draws an HVisible and gives its sizes. HVisible calls showLook from paint and widgetChanged on
 * every change of the visible's content or state.
 */
public interface HLook extends Cloneable {

    public void showLook(Graphics g, HVisible visible, int state);

    public void widgetChanged(HVisible visible, HChangeData[] changes);

    public Dimension getMinimumSize(HVisible visible);

    public Dimension getPreferredSize(HVisible visible);

    public Dimension getMaximumSize(HVisible visible);

    public boolean isOpaque(HVisible visible);

    public Insets getInsets(HVisible visible);

    public Object clone() throws CloneNotSupportedException;
}
