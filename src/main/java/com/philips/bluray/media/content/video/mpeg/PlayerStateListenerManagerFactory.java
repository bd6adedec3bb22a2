/*
 * Holds the one listener manager for native "media_stateChange" events. It pairs a
 * PlayerStateNativeEventHandler, which wraps a native state code in a PlayerStateNativeEvent, with
 * an adapter that delivers each event as a stateChanged call on a PlayerStateNativeEventListener.
 * The manager is built once, in the private constructor, when the class loads.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class PlayerStateListenerManagerFactory implements ListenerManagerFactory {

	private static ListenerManagerFactory instance = new PlayerStateListenerManagerFactory();

	private ListenerManager listenerManager = null;

	private PlayerStateListenerManagerFactory() {
		listenerManager = new NativeListenerManager(new PlayerStateNativeEventHandler(), new ListenerAdapter() {
			// The casts expect every listener on this manager to be a
			// PlayerStateNativeEventListener and every event a PlayerStateNativeEvent; anything
			// else throws ClassCastException.
			public void transmitEvent(EventListener listener, EventObject event) {
				((PlayerStateNativeEventListener) listener).stateChanged((PlayerStateNativeEvent) event);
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
