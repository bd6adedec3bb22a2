/*
 * Callback for native state changes, called by the adapter in PlayerStateListenerManagerFactory.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface PlayerStateNativeEventListener extends EventListener {

	public void stateChanged(PlayerStateNativeEvent event);
}
