package org.dvb.event;

import java.util.EventListener;

/**
 * The listener interface for receiving user events.
 *
 */
public interface UserEventListener extends EventListener
{
    /**
     * Called when a user event of the listener's repository occurs.
     *
     * @param      e
     *             The user event.
     */
    void userEventReceived(UserEvent e);
}
