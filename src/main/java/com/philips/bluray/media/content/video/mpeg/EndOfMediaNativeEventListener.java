package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

/**
 * Receives native end-of-media reports from the EndOfMediaListenerManagerFactory manager.
 */
public interface EndOfMediaNativeEventListener extends EventListener {

	public void endOfMedia(EndOfMediaNativeEvent event);
}
