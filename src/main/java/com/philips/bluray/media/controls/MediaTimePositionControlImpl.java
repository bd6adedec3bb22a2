/*
 * Gives media time positioning by delegating each set and get to the controller returned by
 * getController.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import javax.media.Time;

import org.davic.media.MediaTimePositionControl;

/**
 * MediaTimePositionControl delegating to the player.
 */
public class MediaTimePositionControlImpl extends GenericControl implements MediaTimePositionControl {

    /**
     * Create
     */
    public MediaTimePositionControlImpl(Handler player) {
        super(player);
    }

    /**
     * @see org.davic.media.MediaTimePositionControl#setMediaTimePosition(javax.media.Time)
     */
    public synchronized Time setMediaTimePosition(Time time) {
        // Synchronized, so concurrent set requests reach the controller one at a time.
        return getController().setMediaTimePosition(time);
    }

    /**
     * @see org.davic.media.MediaTimePositionControl#getMediaTimePosition()
     */
    public Time getMediaTimePosition() {
        // Not synchronized, so a read may run while a set is in progress.
        return getController().getMediaTime();
    }
}
