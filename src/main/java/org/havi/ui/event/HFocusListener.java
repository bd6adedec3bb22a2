package org.havi.ui.event;

import java.awt.event.FocusListener;

/**
 * Receives the HFocusEvents of HNavigable components.
 */
public interface HFocusListener extends FocusListener {
}
