/*
 * Switches the player to another playlist and reports the current one. The PlayList overload casts
 * the playlist's locator to BDLocator and delegates to the locator overload, turning
 * InvalidLocatorException into InvalidPlayListException. The locator overload validates through
 * SIUtil before handing the locator to the controller, so an invalid locator throws before the
 * player is touched.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;

import javax.media.ClockStartedError;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

/**
 * The PlayListChangeControlImpl class
 * implements the PlayListChangeControl-interface.
 *
 * @see org.bluray.media.PlayListChangeControl
 */
public class PlayListChangeControlImpl extends GenericControl implements PlayListChangeControl {
    private final String ENTNAME = this.getClass().getName();

    public PlayListChangeControlImpl(final Handler h) {
        super(h);
    }

    /**
     * @see org.bluray.media.PlayListChangeControl#selectPlayList(org.bluray.ti.PlayList)
     */
    public void selectPlayList(PlayList playList) throws InvalidPlayListException, ClockStartedError {
        // A locator that is not a BDLocator fails here with ClassCastException.
        BDLocator bdlocator = (BDLocator) playList.getLocator();

        try {
            selectPlayList(bdlocator);
        } catch (InvalidLocatorException e) {
            throw new InvalidPlayListException("Locator referencing the PlayList is invalid");
        }
    }

    /**
     * @see org.bluray.media.PlayListChangeControl#selectPlayList(org.bluray.net.BDLocator)
     */
    public void selectPlayList(BDLocator locator) throws InvalidPlayListException, InvalidLocatorException, ClockStartedError {
        // Validate the Locator
        SIUtil.getInstance().validateLocator(locator);

        // Reached only if validation did not throw.
        getController().setPlayList(locator);

        // Logged only after the controller call returned without an exception.
        Log.info(ENTNAME, "Changed to the new play list with the locator " + locator.toString());
    }

    /**
     * @see org.bluray.media.PlayListChangeControl#getCurrentPlayList()
     */
    public BDLocator getCurrentPlayList() {
        // Read back from the controller rather than stored here.
        return getController().getPlaylist();
    }
}
