package org.havi.ui.event;

import java.util.EventListener;

/**
 * Receives the HTextEvents of HTextValue components.
 */
public interface HTextListener extends EventListener {

    public void textChanged(HTextEvent e);

    public void caretMoved(HTextEvent e);
}
