/*
 * Keeps the registry of user-event listeners and exclusive reservations in a UserEventStore, and
 * settles conflicts between exclusive reservations. An exclusive add gets the conflicting entries
 * from the store and asks each one held by a different client to release. Only if every such
 * client agrees are they released and removed, and the new proxy stored. Removing an exclusive
 * entry sends unavailable and available events to resource-status listeners around the store
 * change. Store changes and lookups happen under the store's monitor. The instance registers for
 * application destruction and drops the entries tied to a destroyed application.
 */
package com.philips.bluray.event;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.event.store.UserEventStore;
import com.philips.bluray.logger.Log;
import com.philips.util.listener.ListenerManager;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceStatusListener;
import org.dvb.event.UserEventAvailableEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;
import org.dvb.event.UserEventUnavailableEvent;

public final class EventManagerImpl implements DestroyListener {

    final String                          ENTNAME                             = getClass().getName();

    private static EventManagerImpl       instance                            = null;

    private final UserEventStore          eventStore;

    private final ListenerManager         resourceStatusEventListenerManager;

    private EventManagerImpl(final ListenerManager l, final UserEventStore s) {
        resourceStatusEventListenerManager = l;
        eventStore = s;
    }

    /**
     * Each call builds a fresh manager, registers it for destroy callbacks and makes it the one
     * getInstance returns.
     */
    public static synchronized EventManagerImpl newInstance(final ListenerManager l, final UserEventStore s) {
        instance = new EventManagerImpl(l, s);
        DestroyListenerManager.addListener(instance);
        return instance;
    }

    /**
     * getInstance returns null after this until newInstance runs again.
     */
    public static synchronized void destroyInstance() {
        DestroyListenerManager.removeListener(instance);
        instance = null;
    }

    public static synchronized EventManagerImpl getInstance() {
        return instance;
    }

    /**
     * Builds an exclusive listener proxy tagged with the caller's AppID from AppInfo. Returns
     * false when a conflicting holder with another client refuses to release.
     */
    public boolean addUserEventListener(final UserEventListener l, final ResourceClient client,
            final UserEventRepository eventRepository) {

        final UserEventListenerProxy proxy = new UserEventListenerProxy(eventRepository, client, l, AppInfo.getAppId());

        return addExclusiveEvent(proxy);

    }

    /**
     * Non-exclusive: the proxy has no client, so it is stored without conflict checks and its
     * removal sends no status events.
     */
    public void addUserEventListener(final UserEventListener l, final UserEventRepository eventRepository) {

        final UserEventListenerProxy proxy = new UserEventListenerProxy(eventRepository, l);
        synchronized (eventStore) {
            eventStore.add(proxy);
        }
    }

    /**
     * An AWT grab is a proxy with a client but no listener; the dispatchers route its events to
     * the focused scene instead of to a listener.
     */
    public boolean addExclusiveAccessToAWTEvent(final ResourceClient client, final UserEventRepository eventRepository) {
        UserEventListenerProxy proxy = new UserEventListenerProxy(eventRepository, client, AppInfo.getAppId());
        return addExclusiveEvent(proxy);
    }

    /**
     * Removes every proxy whose listener is this exact object, compared by identity; a null
     * listener removes nothing.
     */
    public void removeUserEventListener(final UserEventListener l) {
        Collection eventsToRemove;

        synchronized (eventStore) {
            // The matches are gathered into a separate set first, so remove never runs while the
            // store's own collection is being iterated.
            eventsToRemove = findEventsFor(l);
            final Iterator iter = eventsToRemove.iterator();
            while (iter.hasNext()) {
                remove((UserEventListenerProxy) iter.next());
            }
        }
    }

    /**
     * Matches proxies by client identity and removes each one with the same status events as
     * remove.
     */
    public void removeExclusiveAccessToAWTEvent(final ResourceClient client) {
        Collection eventsToRemove;
        synchronized (eventStore) {
            eventsToRemove = findEventsFor(client);

            Iterator iter = eventsToRemove.iterator();
            while (iter.hasNext()) {
                remove((UserEventListenerProxy) iter.next());
            }
        }
    }

    /**
     * Drops every proxy whose listener or client belongs to the destroyed application (an AWT
     * grab has no listener), without sending availability events.
     */
    public void destroy(ApplicationDestroyedEvent disposeEvent) {
        synchronized (eventStore) {
            Collection col = eventStore.getAll();
            Iterator iter = col.iterator();
            while (iter.hasNext()) {
                UserEventListenerProxy proxy = (UserEventListenerProxy) iter.next();
                if (DestroyListenerManager.hasReference(proxy.getListener(), disposeEvent)
                        || DestroyListenerManager.hasReference(proxy.getSource(), disposeEvent)) {
                    eventStore.remove(proxy);
                }
            }
        }
    }

    public void addResourceStatusEventListener(final ResourceStatusListener l) {
        resourceStatusEventListenerManager.addListener(l);
    }

    public void removeResourceStatusEventListener(final ResourceStatusListener l) {
        resourceStatusEventListenerManager.removeListener(l);
    }

    /**
     * The whole find-ask-release-add sequence holds the store lock, so no other registration can
     * change the store between the conflict check and the add. Example: the store reports one
     * entry held by client C1 and the new proxy has client C2. C1 is asked to release. If it
     * agrees, it is released, removed with status events and notified, and the new proxy is
     * stored.
     */
    protected boolean addExclusiveEvent(final UserEventListenerProxy proxy) {

        synchronized (eventStore) {
            final Collection conflictingListeners = eventStore.findConflictingEventsFor(proxy);
            if (requestRelease(proxy, conflictingListeners) == false) {
                return false;
            } else {
                release(proxy, conflictingListeners);
                eventStore.add(proxy);
                return true;
            }
        }
    }

    /**
     * Entries from the same client are not asked. The first refusal ends the loop, so later
     * entries are never asked. An empty collection yields true.
     */
    private boolean requestRelease(final UserEventListenerProxy proxy, final Collection conflictingListeners) {
        final Iterator iter = conflictingListeners.iterator();
        UserEventListenerProxy conflictingProxy;
        while (iter.hasNext()) {
            conflictingProxy = (UserEventListenerProxy) iter.next();
            if (conflictingProxy.getSource() != proxy.getSource()) {
                if (conflictingProxy.requestRelease() == false) {
                    Log.debug(ENTNAME,
                            "requestRelease(): release request not granted; event=" + conflictingProxy);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Skips entries of the same client unless the new proxy is an AWT grab; in that case even that
     * client's own entries are released and removed. Each entry gets release, then removal with
     * status events, then notifyRelease.
     */
    private void release(final UserEventListenerProxy proxy, final Collection conflictingListeners) {
        final Iterator iter = conflictingListeners.iterator();

        UserEventListenerProxy conflictingProxy;
        while (iter.hasNext()) {
            conflictingProxy = (UserEventListenerProxy) iter.next();
            if (conflictingProxy.getSource() == proxy.getSource() && (proxy.isAWT() == false)) {
                continue; /* do not release myself */
            }
            conflictingProxy.release();
            remove(conflictingProxy);
            conflictingProxy.notifyRelease();
        }
    }

    /**
     * Only for exclusive proxies, the removal is bracketed by unavailable and available events,
     * both carrying the proxy's repository.
     */
    private void remove(final UserEventListenerProxy proxy) {
        if (proxy.isExclusive()) {
            resourceStatusEventListenerManager.dispatchEvent(new UserEventUnavailableEvent(proxy.getRepository()));
        }
        eventStore.remove(proxy); /* removes the listener */
        if (proxy.isExclusive()) {
            resourceStatusEventListenerManager.dispatchEvent(new UserEventAvailableEvent(proxy.getRepository()));
        }
    }

    /**
     * Identity match on the listener; the HashSet keeps each proxy once, and a null listener gives
     * an empty set.
     */
    private Collection findEventsFor(final EventListener l) {
        final Set s = new HashSet();
        if (l == null) {
            return s;
        }
        final Collection c = eventStore.getAll();
        final Iterator i = c.iterator();
        UserEventListenerProxy proxy;
        while (i.hasNext()) {
            proxy = (UserEventListenerProxy) i.next();
            if (l == proxy.getListener()) {
                s.add(proxy);
            }
        }
        return s;
    }

    private Collection findEventsFor(final ResourceClient source) {
        final Set s = new HashSet();
        if (source == null) {
            return s;
        }
        final Collection c = eventStore.getAll();
        final Iterator i = c.iterator();
        UserEventListenerProxy proxy;
        while (i.hasNext()) {
            proxy = (UserEventListenerProxy) i.next();
            if (source == proxy.getSource()) {
                s.add(proxy);
            }
        }
        return s;
    }
}
