package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Wraps each native "media_endOfMedia" event in an EndOfMediaNativeEvent and dispatches it to
 * listeners. The event carries no parameters.
 */
public class EndOfMediaNativeEventHandler extends NativeEventHandler {

	public final void postEvent() {
		EndOfMediaNativeEvent endOfMediaNativeEvent = new EndOfMediaNativeEvent(this);
		getListenerManager().dispatchEvent(endOfMediaNativeEvent);
	}

	protected String getNativeEventName() {
		return "media_endOfMedia";
	}

}
