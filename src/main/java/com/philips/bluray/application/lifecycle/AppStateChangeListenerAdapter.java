/*
 * Bridges the generic ListenerAdapter interface to AppStateChangeEventListener, so listener
 * managers can dispatch application state-change events.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.util.listener.ListenerAdapter;

import java.util.EventListener;
import java.util.EventObject;

import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;

public class AppStateChangeListenerAdapter implements ListenerAdapter {

	/**
	 * Casts both arguments; any other listener or event type throws ClassCastException.
	 */
	public void transmitEvent(EventListener listener, EventObject event) {
		((AppStateChangeEventListener) listener).stateChange((AppStateChangeEvent) event);
	}
}
