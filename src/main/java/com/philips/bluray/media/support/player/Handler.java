package com.philips.bluray.media.support.player;

import javax.media.ClockStartedError;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;

/**
 * A platform player as its controls, managers and the title context see it.
 */
public interface Handler extends Player {

    /**
     * Internal listeners get every event before the application's listeners.
     */
    void addInternalControllerListener(ControllerListener listener);

    void removeInternalControllerListener(ControllerListener listener);

    /**
     * Posts the event to the internal and then to the application's listeners.
     */
    void postEvent(ControllerEvent event);

    DataSource getDataSource();

    /**
     * Hands size bytes of native memory at address to a drip-feed player; other players throw
     * UnsupportedOperationException.
     */
    void feed(long address, int size);

    /**
     * The native player id of an interactive audio player, -1 while it has none.
     */
    int getPlayerId();

    boolean isStereo();

    BDLocator getPlaylist();

    void setPlayList(BDLocator locator) throws InvalidPlayListException, InvalidLocatorException, ClockStartedError;

    /**
     * Moves the media time, also while started, and posts a MediaTimePositionChangedEvent.
     */
    Time setMediaTimePosition(Time time);
}
