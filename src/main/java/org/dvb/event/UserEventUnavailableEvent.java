package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Resource is not available event
 *
 */
public class UserEventUnavailableEvent extends ResourceStatusEvent
{
    /**
     * Constructor.
     * 
     * @param      source
     *             The event source object.
     */
    public UserEventUnavailableEvent(Object source)
    {
        // The source is passed straight to ResourceStatusEvent.
        super(source);
    }

    /**
     * Get the source object of the event.
     * @return     The source object.
     */
    public Object getSource()
    {
        // Returns the inherited source field, which holds the object given to the constructor.
        return source;
    }

}
