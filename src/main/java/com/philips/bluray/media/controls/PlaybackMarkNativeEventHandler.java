package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Created by PlaybackMarkListenerManagerFactory together with its shared manager.
 */
public class PlaybackMarkNativeEventHandler extends NativeEventHandler {

	protected String getNativeEventName() {
		// Name under which native code posts mark events. It must match the native side.
		return "media_PlaybackMarkEvent";
	}

	/**
	 * Posts a mark event. This method is called by native code
	 * when a mark event notification needs to be delivered to Java.
	 *
	 * @param mark index of newly notified mark
	 * @param playListID id of the current playlist
	 */
	public final void postEvent(int mark , int playListID) {
		PlaybackMarkNativeEvent e = new PlaybackMarkNativeEvent(this, mark, playListID);
		getListenerManager().dispatchEvent(e);
	}
	
}
