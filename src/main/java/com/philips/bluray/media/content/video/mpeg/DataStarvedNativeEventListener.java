package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

/**
 * Receives native data-starved reports from the DataStarvedListenerManagerFactory manager.
 */
public interface DataStarvedNativeEventListener extends EventListener {

	public void dataStarved(DataStarvedNativeEvent event);
}
