package org.bluray.media;

import java.util.EventListener;

/**
 * Told when the video angle changes.
 */
public interface AngleChangeListener extends EventListener {

    void angleChange(AngleChangeEvent event);
}
