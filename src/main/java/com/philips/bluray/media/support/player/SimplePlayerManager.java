/*
 * Limits how many registered media players may hold playback rights at once by keeping each player
 * in either an active or an inactive list, both guarded by PLAYERLOCK. Players enter the inactive
 * list on registration; requestPlaybackRights moves a player to the active list and, when the
 * limit is reached, first evicts the oldest active player by releasing or stopping it, moving it
 * back to inactive. Players that are VideoMpegHandler instances also have their event listener
 * attached to five native listener managers while active and detached when evicted or released.
 * The getters return array snapshots of the lists.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.player.content.VideoMpegHandler;
import com.philips.bluray.media.player.content.VideoMpegHandlerFactory;
import com.philips.util.listener.ListenerManager;

import java.util.ArrayList;
import java.util.List;

import javax.media.Player;

/**
 * Keeps track of registered players and grants playback rights to a limited number of active ones
 */
public class SimplePlayerManager implements PlayerManager {

    /**
     * maxPlayers is the fixed cap on active players; zero or negative is rejected, and a value of
     * 1 means every grant evicts the current holder.
     */
    protected SimplePlayerManager( int maxPlayers ) {
        if (maxPlayers <= 0) {
            throw new IllegalArgumentException( "maxPlayers must be > 0" );
        }
        this.maxPlayers = maxPlayers;
    }

    /**
     * New players always start inactive; ArrayList allows duplicates, so registering twice stores
     * two entries, and each remove call drops one.
     */
    public void registerPlayer( Player player ) {
        synchronized (PLAYERLOCK) {
            inactivePlayers.add( player );
        }
    }

    /**
     * Removes the player from both lists, since the caller need not know which list holds it.
     */
    public void unregisterPlayer( Player player ) {
        synchronized (PLAYERLOCK) {
            inactivePlayers.remove( player );
            activePlayers.remove( player );
        }
    }

    /**
     * Make given player active
     */
    private boolean activatePlayer( Player player ) {
        // Called only with PLAYERLOCK held; only a player currently in the inactive list can
        // become active, otherwise the lists stay unchanged and false is returned.
        if (player == null) {
            return false;
        }

        if (!inactivePlayers.remove( player )) { //if not found
            return false;
        }

        activePlayers.add( player );

        return true;
    }

    /**
     * Make given player inactive
     */
    private boolean deactivatePlayer( Player player ) {
        //PRE: PLAYERLOCK must be locked

        if (player == null) {
            // A null here is the normal case from requestPlaybackRights when nothing was evicted,
            // so it must be a quiet no-op.
            return false;
        }

        if (!activePlayers.remove( player )) { //if not found
            return false;
        }

        // Appending to the inactive list keeps the player registered, so it can request rights
        // again later.
        inactivePlayers.add( player );

        return true;
    }

    /**
     * Synchronizing on this serializes whole grants, while PLAYERLOCK is held only around list
     * access so the slow stop and deallocate below do not block the getters.
     */
    public synchronized void requestPlaybackRights( Player player ) {
        Log.debug( ENTNAME, "requesting playback rights for " + player );

        Player doomedPlayer = null;
        synchronized (PLAYERLOCK) {
            // Activation appends, so index 0 is the longest-active player; with maxPlayers 2 and A
            // then B active, a request for C evicts A.
            if (activePlayers.size() == maxPlayers) {
                doomedPlayer = (Player) activePlayers.get( 0 );
            }
        }

        if (doomedPlayer != null) {
            if (doomedPlayer instanceof VideoMpegHandler) {
                ((VideoMpegHandler) doomedPlayer).release();
            }
            else {
                doomedPlayer.stop();
                doomedPlayer.deallocate();
            }

            // A state at or above Prefetched means the player still holds its resources after the
            // release attempt, so close is used to force them free.
            if (doomedPlayer.getState() >= Player.Prefetched) {
                //player did not want to deallocate so we try to close it
                Log.warning( ENTNAME, "Player " + doomedPlayer + "did not want to deallocate, so we will close it" );
                doomedPlayer.close();
            }
        }

        if (doomedPlayer != null) {
            // Listeners are detached before the list move so the evicted player stops receiving
            // native events before the new player's listener is attached.
            removeNativeEventListeners( doomedPlayer );
        }

        synchronized (PLAYERLOCK) {
            // Deactivating first frees the slot; if the requested player is not in the inactive
            // list (unregistered or already active), activatePlayer changes nothing, yet its
            // listeners are still attached below.
            deactivatePlayer( doomedPlayer );
            activatePlayer( player );
        }

        addNativeEventListeners( player );
    }

    public void releasePlaybackRights( Player player ) {
        Log.debug( ENTNAME, "releasing playback rights for " + player );

        // A null player is ignored before any listener or list work.
        if (player == null) {
            return;
        }

        removeNativeEventListeners( player );

        synchronized (PLAYERLOCK) {
            deactivatePlayer( player );
        }
    }

    public Player[] getActivePlayers() {
        synchronized (PLAYERLOCK) {
            int length = activePlayers.size();
            if (length == 0) {
                // The shared zero-length array is returned instead of allocating a new one.
                return EMPTY_LIST;
            }
            else {
                return (Player[]) activePlayers.toArray( new Player[length] );
            }
        }
    }

    public Player[] getPlayers() {
        synchronized (PLAYERLOCK) {
            int length = activePlayers.size() + inactivePlayers.size();
            if (length == 0) {
                return EMPTY_LIST;
            }
            else {
                // Active players come first in the result, followed by inactive ones, each in list
                // order.
                List mergedList = new ArrayList( length );

                mergedList.addAll( activePlayers );
                mergedList.addAll( inactivePlayers );

                return (Player[]) mergedList.toArray( new Player[length] );
            }
        }
    }

    public int getNumberOfActivePlayers() {
        synchronized (PLAYERLOCK) {
            return activePlayers.size();
        }
    }

    public int getNumberOfPlayers() {
        synchronized (PLAYERLOCK) {
            return activePlayers.size() + inactivePlayers.size();
        }
    }

    public int getMaximumNumberOfActivePlayers() {
        return maxPlayers;
    }

    private void addNativeEventListeners( Player player ) {
        if (player instanceof VideoMpegHandler) {
            addListeners( (VideoMpegHandler) player );
        }
    }

    private void removeNativeEventListeners( Player player ) {
        if (player instanceof VideoMpegHandler) {
            removeListeners( (VideoMpegHandler) player );
        }
    }

    /**
     * The same listener object from the player is added to every one of the five managers fetched
     * from the factory singleton; removeListeners mirrors this exactly.
     */
    private void addListeners( VideoMpegHandler player ) {
        Log.debug( ENTNAME, "enabling native listeners for " + player );

        ListenerManager playerrate_lm = VideoMpegHandlerFactory.getInstance().getPlayerRateListenerManager();
        ListenerManager playerstate_lm = VideoMpegHandlerFactory.getInstance().getPlayerStateListenerManager();
        ListenerManager endofmedia_lm = VideoMpegHandlerFactory.getInstance().getEndOfMediaListenerManager();
        ListenerManager datastarved_lm = VideoMpegHandlerFactory.getInstance().getDataStarvedListenerManager();
        ListenerManager positionchange_lm = VideoMpegHandlerFactory.getInstance().getPositionChangedListenerManager();

        playerrate_lm.addListener( player.getEventListener() );
        playerstate_lm.addListener( player.getEventListener() );
        endofmedia_lm.addListener( player.getEventListener() );
        datastarved_lm.addListener( player.getEventListener() );
        positionchange_lm.addListener( player.getEventListener() );
    }

    private void removeListeners( VideoMpegHandler player ) {
        Log.debug( ENTNAME, "disabling native listeners for " + player );

        ListenerManager playerrate_lm = VideoMpegHandlerFactory.getInstance().getPlayerRateListenerManager();
        ListenerManager playerstate_lm = VideoMpegHandlerFactory.getInstance().getPlayerStateListenerManager();
        ListenerManager endofmedia_lm = VideoMpegHandlerFactory.getInstance().getEndOfMediaListenerManager();
        ListenerManager datastarved_lm = VideoMpegHandlerFactory.getInstance().getDataStarvedListenerManager();
        ListenerManager positionchange_lm = VideoMpegHandlerFactory.getInstance().getPositionChangedListenerManager();

        playerrate_lm.removeListener( player.getEventListener() );
        playerstate_lm.removeListener( player.getEventListener() );
        endofmedia_lm.removeListener( player.getEventListener() );
        datastarved_lm.removeListener( player.getEventListener() );
        positionchange_lm.removeListener( player.getEventListener() );
    }

    private final String ENTNAME = SimplePlayerManager.class.getName();

    private final int maxPlayers;

    /**
     * Ordered by activation time, oldest at index 0, which the eviction in requestPlaybackRights
     * relies on.
     */
    private final List activePlayers = new ArrayList();
    private final List inactivePlayers = new ArrayList();

    /**
     * Every read or change of activePlayers and inactivePlayers happens inside this lock.
     */
    private final Object PLAYERLOCK = new Object();

    public static final Player[] EMPTY_LIST = new Player[0];
}
