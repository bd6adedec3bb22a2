package org.dvb.user;

import java.security.BasicPermission;

/**
 * Permission to read ("read") or write ("write") the restricted user preferences.
 */
public final class UserPreferencePermission extends BasicPermission {

    public UserPreferencePermission(String name) {
        super(name);
    }

    /**
     * The actions are ignored.
     */
    public UserPreferencePermission(String name, String actions) {
        super(name);
    }
}
