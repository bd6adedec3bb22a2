package org.havi.ui.event;

import java.util.EventListener;

/**
 * Receives the HAdjustmentEvents of HAdjustmentValue components.
 */
public interface HAdjustmentListener extends EventListener {

    public void valueChanged(HAdjustmentEvent e);
}
