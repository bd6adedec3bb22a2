package com.philips.bluray.media.support.player;

/**
 * To be thrown when a player action (realize, prefetch, stop, etc) throws an exception.
 */
public class PlayerActionException extends Exception
{
   /**
    * Without a message, getMessage returns null.
    */
   public PlayerActionException()
   {
      super();
   }


   public PlayerActionException(String msg)
   {
      super(msg);
   }
}
