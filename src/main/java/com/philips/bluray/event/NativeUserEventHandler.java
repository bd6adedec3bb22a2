/*
 * Turns key events posted from the native side into UserEvents and pushes each one through an
 * ordered chain of dispatchers. For each event it reads the matching proxies from the
 * UserEventStore under the store's lock. It then offers that collection to a snapshot of the
 * dispatcher list and stops at the first dispatcher that returns true. Chain order is the order of
 * addDispatcher calls. The listener adapter calls userEventReceived on whichever listener a
 * dispatcher hands it.
 */
package com.philips.bluray.event;

import com.philips.bluray.event.store.UserEventStore;
import com.philips.bluray.logger.Log;
import com.philips.util.listener.Dispatcher;
import com.philips.util.listener.ListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;

public final class NativeUserEventHandler {

    private final UserEventStore eventStore;

    private final String ENTNAME = getClass().getName();

    private final List dispatchers = new ArrayList();

    protected final ListenerAdapter listenerAdapter =
            new ListenerAdapter() {

                public void transmitEvent(final EventListener listener, final EventObject event) {
                    ((UserEventListener) listener).userEventReceived((UserEvent) event);
                }
            };

    public NativeUserEventHandler(final UserEventStore store) {
        eventStore = store;
    }

    /**
     * KEY_TYPED events carry only the character; every other type carries the type, key code and
     * modifiers. The timestamp is taken here, at posting time.
     */
    public final void postEvent(final int type, final int modifiers, final int keyCode, final char keyChar) {
        Log.debug(ENTNAME, "postEvent(type=" + type + ", modifiers=" + modifiers + ", keycode=" + keyCode + ", keyChar=0x" + Integer.toHexString(keyChar) + ")");

        UserEvent event = null;

        /* special handling for key typed events */
        if (type == KeyEvent.KEY_TYPED) {
            event = new UserEvent(this, UserEvent.UEF_KEY_EVENT, keyChar, System.currentTimeMillis());
        } else { // otherwise use the keycode
            event = new UserEvent(this, UserEvent.UEF_KEY_EVENT, type, keyCode, modifiers, System.currentTimeMillis());
        }

        dispatchEvent(event);
    }

    /**
     * Name under which the factory enables this handler with NativeEventHandler;
     * UserEventFactory.destroy disables the same literal.
     */
    public final String getNativeEventName() {
        return "misc_userEvent";
    }

    public void removeDispatchers() {
        synchronized (dispatchers) {
            dispatchers.clear();
        }
    }

    public void addDispatcher(final Dispatcher dispatcher) {
        if (dispatcher == null) {
            return;
        }
        synchronized (dispatchers) {
            dispatchers.add(dispatcher);
        }
    }

    public void removeDispatcher(final Dispatcher dispatcher) {
        if (dispatcher == null) {
            return;
        }
        synchronized (dispatchers) {
            dispatchers.remove(dispatcher);
        }
    }

    /**
     * A copy taken under the lock, so dispatching iterates without holding it and concurrent add
     * or remove calls do not affect an event already in flight.
     */
    protected List getDispatchers() {
        List clone = null;
        synchronized (dispatchers) {
            clone = dispatchers != null ? (List) ((ArrayList) dispatchers).clone() : null;
        }
        return clone;
    }

    protected void dispatchEvent(final UserEvent event) {
        Collection c = null;
        synchronized (eventStore) {
            // c may be null or empty when nothing matches; each dispatcher has to handle that.
            c = eventStore.get(event);
        }
        final List dispatchers = getDispatchers();
        if (dispatchers != null) {
            final Iterator iter = dispatchers.iterator();
            while (iter.hasNext()) {
                final Dispatcher d = (Dispatcher) iter.next();
                if (d.dispatch(c, event, listenerAdapter)) {
                    return;
                }
            }
        }
    }
}
