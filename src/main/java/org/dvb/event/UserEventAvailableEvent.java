package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Resource is now available event
 *
 */
public class UserEventAvailableEvent extends ResourceStatusEvent {
    /**
     * Constructor.
     * 
     * @param      source
     *             The source object of this event.
     */
    public UserEventAvailableEvent(Object source) {
        // The source is passed straight to ResourceStatusEvent.
        super(source);
    }

    /**
     * Get the source object of the event
     * @return The source object of this event.
     */
    public Object getSource() {
        // Returns the inherited source field, which holds the object given to the constructor.
        return source;
    }

}
