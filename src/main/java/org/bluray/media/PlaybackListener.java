package org.bluray.media;

import java.util.EventListener;

/**
 * Told when a playlist mark or play item is reached.
 */
public interface PlaybackListener extends EventListener {

    void markReached(PlaybackMarkEvent event);

    void playItemReached(PlaybackPlayItemEvent event);
}
