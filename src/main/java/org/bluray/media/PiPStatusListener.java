package org.bluray.media;

import java.util.EventListener;

/**
 * Told when the Picture-in-Picture status changes.
 */
public interface PiPStatusListener extends EventListener {

    void piPStatusChange(PiPStatusEvent event);
}
