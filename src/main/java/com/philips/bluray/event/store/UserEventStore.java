package com.philips.bluray.event.store;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dvb.event.UserEvent;

/**
 * This is an utility for storing UserEvent objects.
 * It can be used in UserEventRepositories to store and obtain
 * user events.
 * 
 * <p>It does a distinction between shared and exclusive registrations</p>
 * <p>Note: This can be used in</p>
 * <ul>
 * <li> classes that handle the switching of focus: input processor</li>
 * <li> classes that handle the offering of events to components: UserEventRepository</li>
 * </ul>
 */ 
final public class UserEventStore {
    private final MultiMap exclusiveStore = new MultiMap();
    private final MultiMap sharedStore = new MultiMap();

    /**
     * Key layout: the low 16 bits hold the key code, or the key char for typed events. Bit 16
     * marks family 1, bit 17 marks released and bit 18 marks typed. For example, a released event
     * with code 0x25 in family 1 gives 0x00030025.
     */
    private static final int MASK_FAMILY =   0x00010000;
    private static final int MASK_RELEASED = 0x00020000;
    private static final int MASK_TYPED =    0x00040000;
    private static final int MASK_KEYCODE =  0x0000FFFF;

    /**
     * Used for obtain all conflicting listeners with the new UserEvents of new component
     *      when exclusive mode
     *
     * @return the IxCs for the conflicting events
     */
    public Collection findConflictingEventsFor(StoredUserEvents storedEvents) {
        List events = storedEvents.getEvents();
        Set results = new HashSet();

        Iterator it = this.exclusiveStore.keySet().iterator();
        while (it.hasNext()) {
            Integer oldKey = (Integer) it.next();
            Iterator newIt = events.iterator();
            while (newIt.hasNext()) {
               UserEvent newEvent = (UserEvent) newIt.next();
               Integer newKey = newKey(newEvent);
               // Only the code and family bits are compared, so a pressed and a released
               // registration for the same key still conflict. Results is a set, so each
               // registration is reported once even when several of its events match.
               if (isSameKeyCode(newKey, oldKey) && isSameFamily(newKey, oldKey)) {
                    results.addAll(this.exclusiveStore.getValues(oldKey));
               }
            }
        }
        return results;
    }

    /**
     * Add new set of UserEvents to a collection of stored UserEvents that can be used later on search queries.
     * 
     * @param storedEvents the new set of UserEvents that should be stored.
     */
    public void add(StoredUserEvents storedEvents) {
        // put each individual user event in the queue
        List events = storedEvents.getEvents();
        Iterator it = events.iterator();
        while(it.hasNext()) {
            UserEvent event = (UserEvent)it.next();
            Integer key = newKey(event);
            // A registration is filed under the key of every one of its events. Removal finds it
            // again only with the same events and the same exclusive flag.
            if (storedEvents.isExclusive()) {
                this.exclusiveStore.add(key, storedEvents);
            } else {
                this.sharedStore.add(key, storedEvents);
            }
        }
    }

    /**
     * Remove events from store
     * 
     */
    public void remove(StoredUserEvents storedEvents) {
        List events = storedEvents.getEvents();
        Iterator it = events.iterator();
        while(it.hasNext()) {
            UserEvent event = (UserEvent)it.next();
            Integer key = newKey(event);
            if (storedEvents.isExclusive()) {
                this.exclusiveStore.remove(key, storedEvents);
            } else {
                this.sharedStore.remove(key, storedEvents);
            }
        }
    }
    
    /**
     * Get All Stored UserEvents
     * 
     */
    public Collection getAll() {
        Collection c = new ArrayList();
        c.addAll(this.exclusiveStore.values());
        c.addAll(this.sharedStore.values());
        return c;
    }

    /**
     * Search for all UserEvents that match with the event.
     * When there are exclusive stored events for the given event then only the exclusive events will be returned.
     * 
     */
    public Collection get(UserEvent event) {
        Integer key = newKey(event);
        Collection c = new ArrayList();
        // when there are exclusive events for the given event, then return only those events.
        if (exclusiveStore.containsKey(key)) {
            c.addAll(this.exclusiveStore.getValues(key));
        } else {
            c.addAll(this.sharedStore.getValues(key));
        }
        return c;
    }
    
    private boolean isSameKeyCode(Integer firstKey, Integer secondKey) {
        return (firstKey.intValue() & MASK_KEYCODE) == (secondKey.intValue() & MASK_KEYCODE);
    }
    
    private boolean isSameFamily(Integer firstKey, Integer secondKey) {
        return (firstKey.intValue() & MASK_FAMILY) == (secondKey.intValue() & MASK_FAMILY);
    }
    
    private Integer newKey(UserEvent event) {
        int code = 0;
        // Typed events are keyed by character rather than key code, so they never share a key with
        // pressed events of the same code.
        if (event.getType() == KeyEvent.KEY_TYPED) {
            code = event.getKeyChar() | MASK_TYPED;
        } else if (event.getType() == KeyEvent.KEY_RELEASED) {
            code = event.getCode() | MASK_RELEASED;
        } else {
            code = event.getCode();
        }
        // family 1 is marked with the family bit
        if (event.getFamily() == UserEvent.UEF_KEY_EVENT) {
            code |= MASK_FAMILY;
        }
        return new Integer(code);            
    }
    
    public String toString() {
        return new StringBuffer()
            .append("exclusive=").append(this.exclusiveStore)
            .append("; shared=").append(this.sharedStore)
            .toString();
    }
}
