/*
 * Builds one NativeListenerManager when the class loads. It pairs an EndOfMediaNativeEventHandler
 * with an adapter that hands each dispatched event to the listener's endOfMedia method.
 * getInstance returns the single factory, and getListenerManager returns its single manager, so
 * all callers share one listener set.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Singleton owning the manager for native end-of-media events, built once when the class loads.
 */
public final class EndOfMediaListenerManagerFactory implements ListenerManagerFactory {

	private static ListenerManagerFactory instance = new EndOfMediaListenerManagerFactory();

	private ListenerManager listenerManager = null;

	private EndOfMediaListenerManagerFactory() {
		// The adapter casts without checking, so a listener registered here must implement
		// EndOfMediaNativeEventListener, or dispatching throws ClassCastException.
		listenerManager = new NativeListenerManager(new EndOfMediaNativeEventHandler(), new ListenerAdapter() {
			public void transmitEvent(EventListener listener, EventObject event) {
				((EndOfMediaNativeEventListener) listener).endOfMedia((EndOfMediaNativeEvent) event);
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
