/*
 * Holds the one listener manager for native position events. It pairs a
 * PositionChangedNativeEventHandler with an adapter that delivers each event as a positionChanged
 * call on a PositionChangedNativeEventListener, casting both listener and event. The manager is
 * built once, in the private constructor, when the class loads, and is shared through getInstance.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class PositionChangedListenerManagerFactory implements ListenerManagerFactory {

	private static ListenerManagerFactory instance = new PositionChangedListenerManagerFactory();

	private ListenerManager listenerManager = null;

	private PositionChangedListenerManagerFactory() {
		listenerManager = new NativeListenerManager(new PositionChangedNativeEventHandler(), new ListenerAdapter() {
			public void transmitEvent(EventListener listener, EventObject event) {
				((PositionChangedNativeEventListener) listener).positionChanged((PositionChangedNativeEvent) event);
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
