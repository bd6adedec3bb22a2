/*
 * Callback for native rate changes, called by the adapter in PlayerRateListenerManagerFactory.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface PlayerRateNativeEventListener extends EventListener {

	public void rateChanged(PlayerRateNativeEvent event);
}
