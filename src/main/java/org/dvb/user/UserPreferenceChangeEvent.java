package org.dvb.user;

import java.util.EventObject;

/**
 * These are events used to notify a change in a value of a user preference.
 * 
 * @see UserPreferenceChangeListener
 */
public class UserPreferenceChangeEvent extends EventObject {
    
    /** The String representing the name of the user preference that has changed. */
    private final String preferenceName;

    /**
     * EventObject rejects a null source, so a fresh Object is used instead. That object carries no
     * information.
     */
    public UserPreferenceChangeEvent(String preferenceName) {
        this(new Object(), preferenceName);
    }

    /**
     * The manager passes itself as the source when it dispatches an event.
     */
    UserPreferenceChangeEvent(Object source, String preferenceName) {
        super(source);
        this.preferenceName = preferenceName;
    }

    /**
     * The name of the user preference that has changed.
     * 
     * @return The name of the user preference.
     */
    public String getName() {
        return preferenceName;
    }

    /*
     * This method has been overridden to retrieve and print useful info about
     * the event.
     * 
     * @return A String representation of this EventObject.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();

        result.append(getClass().getName());
        result.append("[");
        result.append("source=");
        // source is EventObject's protected field and is printed through its toString().
        result.append(source);
        result.append(",");
        result.append("preferenceName=");
        result.append(preferenceName);
        result.append("]");

        return result.toString();
    }
}
