/*
 * A player's playlist is switched by passing either a PlayList or a BDLocator, and
 * getCurrentPlayList reports the current one as a BDLocator.
 */
package org.bluray.media;

import javax.media.ClockStartedError;
import javax.media.Control;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

/**
 * Changes the playlist a player presents.
 */
public interface PlayListChangeControl extends Control {

    void selectPlayList(PlayList playList) throws InvalidPlayListException, ClockStartedError;

    /**
     * Unlike the PlayList form, this one can also throw InvalidLocatorException.
     */
    void selectPlayList(BDLocator locator) throws InvalidPlayListException, InvalidLocatorException, ClockStartedError;

    BDLocator getCurrentPlayList();
}
