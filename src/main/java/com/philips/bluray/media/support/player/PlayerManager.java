package com.philips.bluray.media.support.player;

import javax.media.Player;

/**
 * Decides which registered players may play at the same time. Registering grants no rights; a
 * player must request them, and release returns them.
 */
public interface PlayerManager
{

   /**
    * Adds a player without granting it playback rights.
    */
   void registerPlayer(Player player);

   /**
    * Unregisters a player
    * @param player the player to be removed.
    */
   void unregisterPlayer(Player player);

   /**
    *  Request the playback rights for a certain player
    *  @param player the player for which the playback rights are needed
    */
   void requestPlaybackRights(Player player)
   ;
   /**
    * Releases the playback rights.
    * @param player the player releasing the player rights
    */
   void releasePlaybackRights(Player player);


   /**
    * Retrieves the active players currently held in the manager.
    * @return array of active players.  If no active players then it will
    * return an array of size 0.
    */
   Player[] getActivePlayers();


   /**
    * Retrieves the players currently held
    * in the manager.
    * @return array of players.  If no players then it will
    * return an array of size 0.
    */
   Player[] getPlayers();


   /** @return the current number of active players
    */
   int getNumberOfActivePlayers();


   /** @return the current number of players
    */
   int getNumberOfPlayers();


   /**
    * Retrieves the maximum active players the manager can contain
    * @return the maximum active players the manager can hold.
    */
   int getMaximumNumberOfActivePlayers();

}
