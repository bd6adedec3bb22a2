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
     * @param playListIdList
     *            a List containing playList IDs
     * @param resetState
     *            a flag
     * @param stopPrevious
     *            a flag
     * @param playItemIdList
     *            a List containing play item IDs
     * @exception IllegalStateException
     *                if the title cannot be started in the current state
     */
    void startTitle(int titleNumber, List playListIdList, boolean resetState, boolean stopPrevious, List playItemIdList)
            throws IllegalStateException;

    /**
     * Stop presentation of the designated titles according to the given conditions.
     * 
     * @param titleNumber the titles to stop
     * @param conditions the conditions to apply
     * @param stopPrevious a flag
     * @param resetState a flag
     * @exception IllegalStateException if the state is inapropriate for the operation
     */
    void stopTitleConditional(List titleNumber, Vector conditions, boolean stopPrevious, boolean resetState)
            throws IllegalStateException;
}
