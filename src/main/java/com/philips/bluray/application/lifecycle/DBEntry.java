package com.philips.bluray.application.lifecycle;

import org.bluray.application.AppAttributes;

/**
 * One record of the applications database: the application and its attributes.
 */
public class DBEntry {

    private Application application;

    private AppAttributes attributes;

    public DBEntry(Application application, AppAttributes attributes) {
        this.application = application;
        this.attributes = attributes;
    }

    public Application getApplication() {
        return application;
    }

    public AppAttributes getAppAttributes() {
        return attributes;
    }

    /**
     * Replaces the attributes, e.g. when a new title signals the application again.
     */
    void setAttribs(AppAttributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Drops the references once the entry is removed from the database.
     */
    void dispose() {
        application = null;
        attributes = null;
    }
}
