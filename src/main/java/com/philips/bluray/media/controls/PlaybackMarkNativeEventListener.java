package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Implemented by PlaybackControlImpl, which drops events unless playback runs at normal speed.
 */
public interface PlaybackMarkNativeEventListener extends EventListener {

	/**
	 * Invoked when a PlaybackMarkevent occurs (mark event ).
	 *
	 * @param e the native event describing the PlaybackMark
	 */
	void markReached( PlaybackMarkNativeEvent e) ;
}
