/*
 * Wraps one registration: the repository of events it covers, an optional ResourceClient, an
 * optional listener and the owner's AppID. The fields that are set decide its kind. A client makes
 * it exclusive, and a missing listener makes it an AWT grab. So a plain listener has a listener
 * and no client, while an AWT grab has a client and no listener. The release methods forward to
 * the client and do nothing without one.
 */
package com.philips.bluray.event;

import com.philips.bluray.event.store.StoredUserEvents;

import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import org.davic.resources.ResourceClient;
import org.dvb.application.AppID;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

final class UserEventListenerProxy implements StoredUserEvents, EventListener {

    private final UserEventRepository userEventRepository;

    private final ResourceClient      resourceClient;

    private final AppID               appID;

    private final List                events;

    private final UserEventListener   listener;

    UserEventListenerProxy(UserEventRepository r, UserEventListener l) {
        this(r, null, l, null);
    }

    UserEventListenerProxy(UserEventRepository r, ResourceClient client, AppID id) {
        this(r, client, null, id);
    }

    UserEventListenerProxy(UserEventRepository r, ResourceClient client, UserEventListener l,
            AppID id) {
        super();
        listener = l;
        userEventRepository = r;
        resourceClient = client;
        // The event list is taken once from the repository at construction; a null repository
        // throws NullPointerException here.
        events = Arrays.asList(userEventRepository.getUserEvent());
        appID = id;
    }

    public UserEventListener getListener() {
        return listener;
    }

    public AppID getAppID() {
        return appID;
    }

    /**
     * Returned as Object; EventManagerImpl compares it by identity to group entries by client.
     */
    public Object getSource() {
        return resourceClient;
    }

    public UserEventRepository getRepository() {
        return userEventRepository;
    }

    public List getEvents() {
        return events;
    }

    public boolean isExclusive() {
        return resourceClient != null;
    }

    public boolean isAWT() {
        return getListener() == null;
    }

    /**
     * With no client there is no holder to ask, so release is granted.
     */
    public boolean requestRelease() {
        if (resourceClient != null) {
            return resourceClient.requestRelease(userEventRepository, null);
        } else {
            return true;
        }
    }

    public void release() {
        if (resourceClient != null) {
            resourceClient.release(userEventRepository);
        }
    }

    public void notifyRelease() {
        if (resourceClient != null) {
            resourceClient.notifyRelease(userEventRepository);
        }
    }

    /**
     * Leaves out the client and listener parts when they are null, e.g. "{ repository=R, client=C
     * }" for an AWT grab.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("{ ");
        sb.append("repository=").append(getRepository());
        sb.append(getSource() != null ? ", client=" + getSource() : "");
        sb.append(getListener() != null ? ", listener=" + getListener() : "");
        sb.append(" }");
        return sb.toString();
    }
}
