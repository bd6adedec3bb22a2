package com.philips.bluray.media.support.player;

/**
 * To be thrown when a player action (realize, prefetch, stop, etc) times out.
 */
public class PlayerActionTimedOutException extends PlayerActionException
{
   /**
    * Without a message, getMessage returns null.
    */
   public PlayerActionTimedOutException()
   {
      super();
   }


   public PlayerActionTimedOutException(String msg)
   {
      super(msg);
   }
}
