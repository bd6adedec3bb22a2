package com.philips.bluray.ti;

import com.philips.bluray.logger.Log;

import org.bluray.ti.DiscEjectedEvent;
import org.bluray.ti.DiscInsertedEvent;
import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;

/**
 * The disc manager of the platform. The lifecycle hands it the disc events; it keeps the current
 * disc id up to date and passes the events on to the DiscStatusListeners.
 */
public class DiscManagerImpl extends DiscManager {

    private static final String ENTNAME = "DiscManagerImpl";

    public DiscManagerImpl() {
    }

    /**
     * Reads the disc id from native again, so a new disc is seen at the start of a disc change,
     * before its DiscInsertedEvent.
     *
     * @return the id of the mounted disc, or null if there is none.
     */
    public String getCurrentDiscId() {
        discId = nGetCurrentDisc();
        return discId;
    }

    /**
     * Updates the disc id (read again on insertion, none after ejection) and dispatches the
     * event to the listeners.
     *
     * @param e a DiscInsertedEvent or DiscEjectedEvent.
     */
    public void receiveEvent(DiscStatusEvent e) {
        if (e instanceof DiscInsertedEvent) {
            discId = nGetCurrentDisc();
        } else if (e instanceof DiscEjectedEvent) {
            discId = null;
        }
        Log.debug(ENTNAME, "receiveEvent(): " + e.getClass().getName() + ", discId=" + discId);
        listenerManager.dispatchEvent(e);
    }

    /**
     * Drops the disc manager; the next DiscManager.getDiscManager() creates a new one.
     */
    public static void reset() {
        destroy();
    }
}
