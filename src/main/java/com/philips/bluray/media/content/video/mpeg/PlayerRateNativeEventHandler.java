/*
 * Wraps a native "media_rateChange" rate in a PlayerRateNativeEvent and dispatches it through the
 * listener manager of the base class, with this handler as the event source.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.nativeevents.NativeEventHandler;

public class PlayerRateNativeEventHandler extends NativeEventHandler {

	public final void postEvent(float rate) {
		PlayerRateNativeEvent playerRateNativeEvent = new PlayerRateNativeEvent(this, rate);
		getListenerManager().dispatchEvent(playerRateNativeEvent);
	}

	protected String getNativeEventName() {
		return "media_rateChange";
	}
}
