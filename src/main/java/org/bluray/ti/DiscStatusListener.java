package org.bluray.ti;

import java.util.EventListener;

/**
 * Receives notice of disc insertion and ejection.
 */
public interface DiscStatusListener extends EventListener {

    void receiveDiscStatusEvent(DiscStatusEvent event);
}
