package com.philips.bluray.event.store;

import java.util.List;

/**
 * A registration kept in the UserEventStore: the user events it asks for and whether it asks for
 * them exclusively.
 */
public interface StoredUserEvents {

    /**
     * @return the UserEvents of the registration
     */
    List getEvents();

    /**
     * @return true when the registration shadows the shared ones for its events
     */
    boolean isExclusive();
}
