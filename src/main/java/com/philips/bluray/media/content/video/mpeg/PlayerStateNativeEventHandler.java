/*
 * Wraps the state code of each native "media_stateChange" notification in a PlayerStateNativeEvent
 * and dispatches it through the listener manager of the base class, with this handler as the
 * source.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.nativeevents.NativeEventHandler;

public class PlayerStateNativeEventHandler extends NativeEventHandler {

	public final void postEvent(int state) {
		PlayerStateNativeEvent playerStateNativeEvent = new PlayerStateNativeEvent(this, state);
		getListenerManager().dispatchEvent(playerStateNativeEvent);
	}

	protected String getNativeEventName() {
		return "media_stateChange";
	}

}
