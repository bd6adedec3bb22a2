package com.philips.bluray.ti.selection;

import java.util.List;
import java.util.Vector;

/**
 * Interface used to start and stop titles.
 */
public interface TitleLifecycleController {
    /**
     * Start presentation of the designated title.
     *
     * @param titleNumber
     *            the title number
     * @param playListIDs
     *            a List containing the accessible playList IDs (as Strings)
     * @param autoStart
     *            if true, the first playlist in the list is started
     * @param allPlaylists
     *            indicates if an 'all' keyword was present
     * @param applications
     *            a List containing the applications that are auto startable
     * @exception IllegalStateException
     *                if the title cannot be started in the current state
     */
    void startTitle(int titleNumber, List playListIDs, boolean autoStart, boolean allPlaylists, List applications)
            throws IllegalStateException;

    /**
     * Stop presentation of the designated titles according to the given conditions.
     * 
     * @param applications the applications that must be stopped
     * @param playListIDs the playlists that stay accessible
     * @param allPlaylists indicates if an 'all' keyword was present
     * @param isChanging if true the state becomes CHANGING, else NOT_PRESENTING
     * @exception IllegalStateException if the state is inapropriate for the operation
     */
    void stopTitleConditional(List applications, Vector playListIDs, boolean allPlaylists, boolean isChanging)
            throws IllegalStateException;
}
