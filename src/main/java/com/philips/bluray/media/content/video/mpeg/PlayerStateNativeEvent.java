/*
 * Immutable event that carries a native player state code, created by
 * PlayerStateNativeEventHandler; toString shows the code through NativeHelper.getPlayerStateName.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.media.util.NativeHelper;

import java.util.EventObject;

public class PlayerStateNativeEvent extends EventObject {

	private final int fState;

	public PlayerStateNativeEvent(Object source, int state) {
		super(source);
		fState = state;
	}

	public int getState() {
		return fState;
	}

	public String toString() {
		return "PlayerStateNativeEvent[state=" + NativeHelper.getPlayerStateName(fState) + "]";
	}
}
