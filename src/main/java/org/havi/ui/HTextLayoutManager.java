package org.havi.ui;

import java.awt.Graphics;
import java.awt.Insets;

/**
 * Draws the text of an HVisible inside its insets.
 */
public interface HTextLayoutManager {

    public void render(String markedUpString, Graphics g, HVisible v, Insets insets);
}
