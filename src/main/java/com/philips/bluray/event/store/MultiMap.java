package com.philips.bluray.event.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from a key to a list of values, kept in the order they were added. A key is present only
 * while it has at least one value, so containsKey tells whether any value is stored under it.
 * Not synchronized; UserEventStore's users lock the store.
 */
public final class MultiMap {

    private final Map map = new HashMap();

    public MultiMap() {
    }

    public void add(Object key, Object value) {
        List values = (List) map.get(key);
        if (values == null) {
            values = new ArrayList();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * Removes one occurrence of the value, and the key with its last value.
     */
    public void remove(Object key, Object value) {
        final List values = (List) map.get(key);
        if (values != null) {
            values.remove(value);
            if (values.isEmpty()) {
                map.remove(key);
            }
        }
    }

    /**
     * @return a copy of the values under the key, empty when there are none
     */
    public Collection getValues(Object key) {
        final List values = (List) map.get(key);
        return values == null ? new ArrayList() : new ArrayList(values);
    }

    public Set keySet() {
        return map.keySet();
    }

    /**
     * @return the values under all keys; a value stored under several keys appears once per key
     */
    public Collection values() {
        final Collection all = new ArrayList();
        final Iterator it = map.values().iterator();
        while (it.hasNext()) {
            all.addAll((List) it.next());
        }
        return all;
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public String toString() {
        return map.toString();
    }
}
