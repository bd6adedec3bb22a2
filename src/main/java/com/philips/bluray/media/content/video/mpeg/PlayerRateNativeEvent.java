/*
 * Immutable event that carries a playback rate reported by native code, built by
 * PlayerRateNativeEventHandler.postEvent for rateChanged listeners.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

public class PlayerRateNativeEvent extends EventObject {

	private final float rate;

	public PlayerRateNativeEvent(Object source, float rate) {
		super(source);
		this.rate = rate;
	}

	public float getRate() {
		return rate;
	}

	public String toString() {
		return "PlayerRateNativeEvent[rate=" + rate + "]";
	}
}
