package org.dvb.dsmcc;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.io.dsmcc.Mark;
import com.philips.bluray.io.dsmcc.StreamEventMessage;
import com.philips.bluray.io.dsmcc.Trigger;
import com.philips.bluray.media.controls.PlaybackMarkListenerManagerFactory;
import com.philips.bluray.media.controls.PlaybackMarkNativeEvent;
import com.philips.bluray.media.controls.PlaybackMarkNativeEventListener;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents and facilitates access to DSMCC-STEs (Stream Events) of type A
 * (namely Events described in DSMCC-U-N messages) and type B (described in
 * NPT Reference Descriptors).
 */
public class DSMCCStreamEvent extends DSMCCStream {

	/**
	 * Created by the first successful subscribe and never reset here, so an unsubscribe that comes
	 * before any subscribe only checks the name or ID.
	 */
	DSMCCEventManager dsmccEventManager = null;

	/**
	 * This constructor creates a DSMCCStreamEvent instance by explicitly
	 * providing a DSMCC Object. The argument passed is expected to identify a
	 * DSMCC stream resource (i.e. DSM-CC-encapsulated MPEG-2 stream). If not,
	 * an IllegalObjectTypeException will be thrown.
	 */
	public DSMCCStreamEvent(DSMCCObject dvbObject) throws NotLoadedException,
			IllegalObjectTypeException {
		super(dvbObject);
	}

	/**
	 * This constructor creates a DSMCCStreamEvent instance which represents the
	 * named stream specified by the path argument. In case of any IO error, an
	 * IOException will be thrown. In particular, if the path does not identify
	 * a DSMCC stream resource (i.e. DSM-CC-encapsulated MPEG-2 stream), an
	 * IllegalObjectTypeException will be raised.
	 */
	public DSMCCStreamEvent(String path) throws IOException,
			IllegalObjectTypeException {
		super(path);
	}

	/**
	 * This constructor creates a DSMCCStreamEvent instance which represents the
	 * named stream specified by the path argument. In case of any IO error, an
	 * IOException will be thrown. In particular, if the path does not identify
	 * a DSMCC stream resource (i.e. DSM-CC-encapsulated MPEG-2 stream), an
	 * IllegalObjectTypeException will be raised.
	 */
	public DSMCCStreamEvent(String base, String path) throws IOException,
			IllegalObjectTypeException {
		super(base, path);
	}

	/**
	 * This method registers the specified StreamEventListener to listen for the
	 * occurrence of StreamEvents with the specified event name generated from
	 * this DSMCCStreamEvent. This method returns the identifier of the event
	 * with which name was associated. The listener is guaranteed to receive
	 * StreamEvents subsequent to this method returning. In case an non-existing
	 * name was provided, an UnknownEventException is thrown.
	 */
	public synchronized int subscribe(String name,
			StreamEventListener listener) throws UnknownEventException,
			InsufficientResourcesException {
		// Looks the name up in the stream's event message; null means the name is not listed
		// there.
		Integer eventKey = ((StreamEventMessage) streamMessage).getEventId(name);
		if (eventKey != null) {
			if (dsmccEventManager == null) {
				dsmccEventManager = new DSMCCEventManager(this);
			}
			dsmccEventManager.subscribe(eventKey, listener);
		} else {
			throw new UnknownEventException("Unknown event '" + name + "'");
		}
		// The returned ID is the same key the listener is stored under, so it can be passed to
		// unsubscribe(int, ...).
		return eventKey.intValue();
	}

	/**
	 * This method makes the specified StreamEventListener stop listening for
	 * the occurrence of StreamEvents with the specified identifier generated
	 * from this DSMCCStreamEvent. In case a non-existing identifier was
	 * provided, an UnknownEventException is thrown.
	 */
	public synchronized void unsubscribe(int eventId,
			StreamEventListener listener) throws UnknownEventException {
		// Boxed so it matches the Integer keys used by getEventId and by the per-event listener
		// map.
		Integer eventKey = new Integer(eventId);
		// The ID is checked before the manager, so an unknown ID throws even when nothing was ever
		// subscribed.
		if (((StreamEventMessage) streamMessage).eventIdKnown(eventKey)) {
			if (dsmccEventManager != null) {
				// do not unsubscribe in case the dsmccEventManager was
				// previously not initialized
				dsmccEventManager.unsubscribe(eventKey, listener);
			}
		} else {
			throw new UnknownEventException("Unknown event ID '" + eventId
					+ "'");
		}
	}

	/**
	 * This method makes the specified StreamEventListener stop listening
	 * for the occurrence of StreamEvents with the specified event name
	 * generated from this DSMCCStreamEvent. In case a non-existing name was
	 * provided, an UnknownEventException is thrown.
	 */
	public synchronized void unsubscribe(String name,
			StreamEventListener listener) throws UnknownEventException {
		Integer eventKey = ((StreamEventMessage) streamMessage).getEventId(name);
		if (eventKey != null) {
			if (dsmccEventManager != null) {
				// do not unsubscribe in case the dsmccEventManager was
				// previously not initialized
				dsmccEventManager.unsubscribe(eventKey, listener);
			}
		} else {
			throw new UnknownEventException("Unknown event '" + name + "'");
		}
	}

	/**
	 * This method returns the list of event names associated to the event
	 * identifier values for StreamEvents generated from this
	 * DSMCCStreamEvent.The index of the String object in the array is equal to
	 * the event identifier.
	 */
	public String[] getEventList() {
		// Index i of the returned array holds the name of event ID i.
		return ((StreamEventMessage) streamMessage).getEventNames();
	} // getEventList()


	/**
	 * DSMCCEventManager handles the storage and notification of stream
	 * events reached through playback marks, for one specific stream.
	 */
	class DSMCCEventManager extends CleanListenerManager implements PlaybackMarkNativeEventListener {

		/**
		 * Shared mark-notification manager from the factory; markReached is called only while this
		 * manager is registered with it.
		 */
		ListenerManager playbackMarkListenerManager = null;

		/** The listeners for the events. */
		Map eventListenersManagers = new Hashtable();

		/**
		 * Used as the source of every StreamEvent this manager dispatches.
		 */
		DSMCCStreamEvent source;

		DSMCCEventManager(DSMCCStreamEvent source) {
			// StreamListenerAdapter casts each listener to StreamEventListener and each event to
			// StreamEvent.
			super(new StreamListenerAdapter());
			this.source = source;
			playbackMarkListenerManager = PlaybackMarkListenerManagerFactory.getInstance().getListenerManager();
			// Registers for mark notifications as soon as the manager is built, before any event
			// ID has listeners.
			playbackMarkListenerManager.addListener(this);
		}

		/**
		 * Keeps one listener manager per event ID and creates it on the first subscription to that
		 * ID.
		 */
		final void subscribe(Integer eventId, StreamEventListener l) {
			ListenerManager eventListenersManager = (ListenerManager) eventListenersManagers.get(eventId);
			if (eventListenersManager == null) {
				// An empty map means no event ID currently has listeners, the state in which
				// unsubscribe drops the mark registration, so registration is renewed here.
				if (eventListenersManagers.isEmpty()) {
					playbackMarkListenerManager.addListener(this);
				}
				eventListenersManager = new CleanListenerManager(
						new StreamListenerAdapter());
				eventListenersManagers.put(eventId, eventListenersManager);
			}
			eventListenersManager.addListener(l);
		}

		/**
		 * An ID with no entry, or a listener not in its manager, leaves the map as it was.
		 */
		final void unsubscribe(Integer eventId, StreamEventListener l) {
			ListenerManager eventListenersManager = (ListenerManager) eventListenersManagers.get(eventId);
			if (eventListenersManager != null) {
				eventListenersManager.removeListener(l);
				if (! eventListenersManager.hasListeners()) {
					eventListenersManagers.remove(eventId);
				}
			}
			// Runs even when eventId had no entry, so mark notifications stop whenever no event ID
			// has listeners left.
			if (eventListenersManagers.isEmpty()) {
				playbackMarkListenerManager.removeListener(this);
			}
		}

		// from PlaybackMarkNativeEventListener

		public void markReached(PlaybackMarkNativeEvent event) {
			// Marks are looked up by play list and mark number; a null list means no stream event
			// is tied to this mark.
			int playListID = event.getPlayListID();
			int mark = event.getMark();
			List messages = ((StreamEventMessage) streamMessage).getMarks(playListID, mark);
			if (messages != null) {
				Map triggers = ((StreamEventMessage) streamMessage).getTriggers();
				for (Iterator i = messages.iterator(); i.hasNext();) {
					Mark message = (Mark)i.next();
					Integer eventKey = message.getEventId();
					// Events that have no subscribed listener are skipped.
					ListenerManager eventListenersManager = (ListenerManager) eventListenersManagers.get(eventKey);
					if (eventListenersManager != null) {
						// Every event ID returned for a mark needs an entry in the trigger map; a
						// missing entry throws NullPointerException here.
						String name = ((Trigger) triggers.get(eventKey)).getTriggerName();
						// Mark events carry no NPT, so -1 is passed. The name comes from the
						// trigger and the payload is passed exactly as getPayload returns it.
						eventListenersManager.dispatchEvent(new StreamEvent(source, -1L, name, eventKey.intValue(), message.getPayload()));
					}
				}
			}
		}


		/**
		 * On application destroy the superclass handles its own clean-up, then this manager stops
		 * receiving marks.
		 */
		public void destroy(ApplicationDestroyedEvent event) {
			super.destroy(event);
			playbackMarkListenerManager.removeListener(this);
		}

	}

	/**
	 * Helper class to transmit an event of type StreamEvent to a StreamEventListener.
	 */
	final static class StreamListenerAdapter implements ListenerAdapter {

		/**
		 * Throws ClassCastException if given any listener other than StreamEventListener or any
		 * event other than StreamEvent.
		 */
		public void transmitEvent(EventListener l, EventObject e) {
			((StreamEventListener) l).receiveStreamEvent((StreamEvent) e);
		}

	}

}
