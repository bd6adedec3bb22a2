package org.havi.ui.event;

import java.awt.event.ActionListener;

/**
 * Receives the HActionEvents of HActionable components.
 */
public interface HActionListener extends ActionListener {
}
