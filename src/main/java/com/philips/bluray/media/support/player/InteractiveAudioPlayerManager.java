/*
 * Keeps a fixed budget of interactive audio channels and stereo streams and decides which players
 * may play. Each player starts in the inactive list when registered. requestPlaybackRights moves
 * it to the active list: a mono player uses one channel, and a stereo player uses two channels
 * plus one stereo stream. When there is not enough room, the oldest active players are evicted
 * first. Releasing or killing a player moves it back to the inactive list and returns its budget,
 * and AudioPcmHandler players also get their event listener attached to or detached from four
 * shared listener managers. The lists and counters are guarded by PLAYERLOCK.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.player.content.AudioPcmHandler;
import com.philips.bluray.media.player.content.AudioPcmHandlerFactory;
import com.philips.util.listener.ListenerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.Player;

public class InteractiveAudioPlayerManager implements PlayerManager
{
   final private String ENTNAME = InteractiveAudioPlayerManager.class.getName();

   /**
    * Capacity limits fixed at construction; free counts are these minus the current counters
    * below.
    */
   final private int nrOfSupportedAudioChannels;
   final private int nrOfSupportedStereoStreams;

   /**
    * activePlayers keeps grant order, so index 0 is always the longest-running active player,
    * which eviction relies on; registered players without rights wait in inactivePlayers.
    */
   private final List activePlayers   = new ArrayList();
   private final List inactivePlayers = new ArrayList();

   /**
    * A stereo player counts twice here (two channels) and once in nrOfCurrentStereoStreams;
    * addPlayer and removePlayer must stay symmetric to keep these in step.
    */
   private int nrOfCurrentChannels      = 0;
   private int nrOfCurrentStereoStreams = 0;

   private final Object PLAYERLOCK = new Object() ;

   /**
    * Package-private; PlayerManagerFactory builds the single instance with the limits reported
    * natively.
    */
   InteractiveAudioPlayerManager(int nrOfSupportedAudioChannels, int nrOfSupportedStereoStreams)
   {
      this.nrOfSupportedAudioChannels  = nrOfSupportedAudioChannels;
      this.nrOfSupportedStereoStreams = nrOfSupportedStereoStreams;
   }

   /**
    * Registering grants nothing; the player sits in the inactive list until requestPlaybackRights
    * activates it.
    */
   public void registerPlayer(Player player)
   {
      synchronized (PLAYERLOCK)
      {
         inactivePlayers.add(player);
      }
   }


   public void unregisterPlayer(Player player)
   {
      synchronized (PLAYERLOCK)
      {
         inactivePlayers.remove(player);
         activePlayers.remove(player);
      }
   }


   /**
    * Moves a player only if it is currently inactive, so an unregistered or already active player
    * returns false and leaves both lists unchanged; callers hold PLAYERLOCK.
    */
   private boolean activatePlayer(Player player)
   {
      boolean ok = false;
      if (player != null)
      {
         if (inactivePlayers.remove(player))
         {
            ok = true;
            activePlayers.add(player);
         }
      }
      return ok;
   }

   /**
    * The return value tells removePlayer whether budget was actually held, so releasing the same
    * player twice gives back its channels only once.
    */
   private boolean deactivatePlayer(Player player)
   {
      boolean ok = false;
      if (player != null)
      {
         if (activePlayers.remove(player))
         {
            ok = true;
            inactivePlayers.add(player);
         }
      }
      return ok;
   }

   /**
    * Example with 4 channels and 1 stereo stream, and three mono players active: a stereo request
    * sees one free stream but only one free channel, so it evicts the oldest mono player, leaving
    * two free; addPlayer then brings the counts to 4 channels and 1 stream.
    */
   public synchronized void requestPlaybackRights(Player player)
   {
      Log.debug(ENTNAME, "requesting playback rights for " + player);
      // The caller must pass a Handler; any other Player fails this cast with ClassCastException.
      Handler handler = (Handler)player;

      if (handler.isStereo())
      {
         // With no free stereo stream, evicting a stereo player frees both the stream and its two
         // channels at once.
         if (getNumFreeStereoStreams() > 0)
         {
            // we need 2 channels
            while (getNumFreeChannels() < 2)
            {
               // Each eviction frees one or two channels, and the loop re-reads the free count
               // after every kill.
               killOldestPlayer();
            }
         }
         else
         {
            // we need to kill a stereo stream
            killOldestStereoPlayer();
         }
      }
      else
      {
         // A mono player needs one channel, and evicting any one active player frees at least one.
         if (getNumFreeChannels() < 1)
         {
            killOldestPlayer();
         }
      }
      addPlayer(handler);
   }


   private int getNumFreeStereoStreams()
   {
      int retval = 0;
      synchronized (PLAYERLOCK)
      {
         retval = nrOfSupportedStereoStreams - nrOfCurrentStereoStreams;
      }
      return retval;
   }


   private int getNumFreeChannels()
   {
      int retval = 0;
      synchronized (PLAYERLOCK)
      {
         retval = nrOfSupportedAudioChannels - nrOfCurrentChannels;
      }
      return retval;
   }


   /**
    * Unlike eviction, releasing does not stop or deallocate the player; it only detaches listeners
    * and returns the budget.
    */
   public void releasePlaybackRights(Player player)
   {
      Log.debug(ENTNAME, "releasing playback rights for " + player);
      Handler handler = (Handler)player;
      removeNativeEventListeners(handler);
      removePlayer(handler);
   }


   /**
    * Reports the channel count, which is the most mono players that can be active at once.
    */
   public int getMaximumNumberOfActivePlayers()
   {
      return nrOfSupportedAudioChannels;
   }


   public Player[] getActivePlayers()
   {
      synchronized (PLAYERLOCK)
      {
         int numberOfPlayers = activePlayers.size();
         if (numberOfPlayers == 0)
         {
            // The shared empty array from SimplePlayerManager is returned for no players;
            // otherwise a new array in grant order is returned.
            return SimplePlayerManager.EMPTY_LIST;
         }
         return (Player[])activePlayers.toArray(new Player[numberOfPlayers]);
      }
   }


   public Player[] getPlayers()
   {
      synchronized (PLAYERLOCK)
      {
         int numberOfPlayers = activePlayers.size() + inactivePlayers.size();
         if (numberOfPlayers == 0)
         {
            return SimplePlayerManager.EMPTY_LIST;
         }
         else
         {
            // Active players come first, then inactive ones.
            List playerList = new ArrayList(numberOfPlayers);
            playerList.addAll(activePlayers);
            playerList.addAll(inactivePlayers);
            return (Player[])playerList.toArray(new Player[numberOfPlayers]);
         }
      }
   }


   public int getNumberOfActivePlayers()
   {
      synchronized (PLAYERLOCK)
      {
         return activePlayers.size();
      }
   }


   public int getNumberOfPlayers()
   {
      synchronized (PLAYERLOCK)
      {
         return activePlayers.size() + inactivePlayers.size();
      }
   }


   private void killOldestPlayer()
   {
      Handler handler = null;
      synchronized (PLAYERLOCK)
      {
         // The victim is chosen under the lock, but killing happens outside it; killPlayer takes
         // the lock again for the bookkeeping.
         handler = (Handler)activePlayers.get(0);
      }
      killPlayer(handler);
   }


   private void killOldestStereoPlayer()
   {
      Handler handler = null;
      synchronized (PLAYERLOCK)
      {
         // Scans from the oldest player and stops at the first stereo one; handler is reset for
         // each mono entry so it ends null when none is stereo.
         Iterator it = activePlayers.iterator();
         while (it.hasNext())
         {
            handler = (Handler)it.next();
            if (handler.isStereo())
            {
               break;
            }
            handler = null;
         }
      }

      if (handler != null)
      {
         killPlayer(handler);
      }
      else
      {
         Log.warning(ENTNAME, "told to kill a stereo player, but can't find one");
      }
   }


   private void killPlayer(Handler handler)
   {
      // An AudioPcmHandler is released through its own method; other handlers are stopped before
      // deallocation, because JMF rejects deallocate on a started controller.
      if (handler instanceof AudioPcmHandler)
      {
         ((AudioPcmHandler)handler).release();
      }
      else
      {
         handler.stop();
         handler.deallocate();
      }
      removeNativeEventListeners(handler);
      removePlayer(handler);
   }


   /**
    * Counters are raised and the player activated in one locked step; native listeners are
    * attached after the lock is left.
    */
   private void addPlayer(Handler handler)
   {
      synchronized (PLAYERLOCK)
      {
         if (handler.isStereo())
         {
            nrOfCurrentStereoStreams++;
            nrOfCurrentChannels++;
         }
         nrOfCurrentChannels++;
         activatePlayer(handler);
      }
      addNativeEventListeners(handler);
   }


   private void removePlayer(Handler handler)
   {
      synchronized (PLAYERLOCK)
      {
         // Budget is returned only when the player was really active.
         if (deactivatePlayer(handler))
         {
            if (handler.isStereo())
            {
               nrOfCurrentStereoStreams--;
               nrOfCurrentChannels--;
            }
            nrOfCurrentChannels--;
         }
      }
   }


   private void addNativeEventListeners(Player player)
   {
      // Only AudioPcmHandler players take part in the native event listeners; other players pass
      // through untouched.
      if (player instanceof AudioPcmHandler)
      {
         addListeners((AudioPcmHandler)player);
      }
   }


   private void removeNativeEventListeners(Player player)
   {
      if (player instanceof AudioPcmHandler)
      {
         removeListeners((AudioPcmHandler)player);
      }
   }


   /**
    * The same event listener object is registered with the rate, state, end-of-media and
    * position-changed managers; removeListeners must detach it from the same four.
    */
   private void addListeners(AudioPcmHandler player)
   {
      Log.debug(ENTNAME, "enabling native listeners for " + player);

      ListenerManager playerRateListenerManager     = AudioPcmHandlerFactory.getInstance().getPlayerRateListenerManager();
      ListenerManager playerStateListenerManager    = AudioPcmHandlerFactory.getInstance().getPlayerStateListenerManager();
      ListenerManager endOfMediaListenerManager     = AudioPcmHandlerFactory.getInstance().getEndOfMediaListenerManager();
      ListenerManager positionChangedListenerManager = AudioPcmHandlerFactory.getInstance().getPositionChangedListenerManager();

      playerRateListenerManager.addListener(player.getEventListener());
      playerStateListenerManager.addListener(player.getEventListener());
      endOfMediaListenerManager.addListener(player.getEventListener());
      positionChangedListenerManager.addListener(player.getEventListener());
   }


   private void removeListeners(AudioPcmHandler player)
   {
      Log.debug(ENTNAME, "disabling native listeners for " + player);
      ListenerManager playerRateListenerManager     = AudioPcmHandlerFactory.getInstance().getPlayerRateListenerManager();
      ListenerManager playerStateListenerManager    = AudioPcmHandlerFactory.getInstance().getPlayerStateListenerManager();
      ListenerManager endOfMediaListenerManager     = AudioPcmHandlerFactory.getInstance().getEndOfMediaListenerManager();
      ListenerManager positionChangedListenerManager = AudioPcmHandlerFactory.getInstance().getPositionChangedListenerManager();

      playerRateListenerManager.removeListener(player.getEventListener());
      playerStateListenerManager.removeListener(player.getEventListener());
      endOfMediaListenerManager.removeListener(player.getEventListener());
      positionChangedListenerManager.removeListener(player.getEventListener());
   }

}
