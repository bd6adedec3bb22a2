package org.havi.ui.event;

import java.awt.event.KeyListener;

/**
 * Receives the HKeyEvents of HTextValue components.
 */
public interface HKeyListener extends KeyListener {
}
