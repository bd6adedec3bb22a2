package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Wraps each native "media_dataStarved" event in a DataStarvedNativeEvent and dispatches it to
 * listeners. The event carries no parameters.
 */
public class DataStarvedNativeEventHandler extends NativeEventHandler {

	public final void postEvent() {
		DataStarvedNativeEvent dataStarvedNativeEvent = new DataStarvedNativeEvent(this);
		getListenerManager().dispatchEvent(dataStarvedNativeEvent);
	}

	protected String getNativeEventName() {
		return "media_dataStarved";
	}

}
