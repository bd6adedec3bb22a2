package com.philips.bluray.ti;

import java.util.Comparator;

/**
 * Orders PlayListImpl objects by id. Null entries (play lists that could not be built) go last.
 */
class PlayListComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return (o1 == null ? 1 : 0) - (o2 == null ? 1 : 0);
        }
        return ((PlayListImpl) o1).getId() - ((PlayListImpl) o2).getId();
    }
}
