package com.philips.bluray.ti;

import java.util.Comparator;

/**
 * Orders PlayItemImpl objects by play item id.
 */
class PlayItemComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((PlayItemImpl) o1).getPlayItemId() - ((PlayItemImpl) o2).getPlayItemId();
    }
}
