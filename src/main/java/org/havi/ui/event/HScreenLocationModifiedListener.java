package org.havi.ui.event;

import java.util.EventListener;

/**
 * Receives the on-screen location changes of an HVideoComponent.
 */
public interface HScreenLocationModifiedListener extends EventListener {

    public void report(HScreenLocationModifiedEvent e);
}
