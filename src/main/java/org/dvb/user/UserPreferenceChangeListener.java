package org.dvb.user;

import java.util.EventListener;

/**
 * Receives the changes of the user preferences.
 */
public interface UserPreferenceChangeListener extends EventListener {

    public void receiveUserPreferenceChangeEvent(UserPreferenceChangeEvent event);
}
