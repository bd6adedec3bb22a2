/*
 * Holds the one listener manager for native "media_rateChange" events. It pairs a
 * PlayerRateNativeEventHandler, which wraps a native rate in a PlayerRateNativeEvent, with an
 * adapter that delivers each event as a rateChanged call on a PlayerRateNativeEventListener. The
 * manager is built once, in the private constructor, when the class loads.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class PlayerRateListenerManagerFactory implements ListenerManagerFactory {

	private static ListenerManagerFactory instance = new PlayerRateListenerManagerFactory();

	private ListenerManager listenerManager = null;

	private PlayerRateListenerManagerFactory() {
		listenerManager = new NativeListenerManager(new PlayerRateNativeEventHandler(), new ListenerAdapter() {
			// The casts expect every listener on this manager to be a
			// PlayerRateNativeEventListener and every event a PlayerRateNativeEvent; anything else
			// throws ClassCastException.
			public void transmitEvent(EventListener listener, EventObject event) {
				((PlayerRateNativeEventListener) listener).rateChanged((PlayerRateNativeEvent) event);
			}
		});
	}

	public static final ListenerManagerFactory getInstance() {
		return instance;
	}

	public synchronized ListenerManager getListenerManager() {
		return listenerManager;
	}
}
