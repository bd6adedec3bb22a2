package com.philips.bluray.media.support.player;

/**
 * To be thrown when a player action (realize, prefetch, stop, etc) fails with a return value.
 */
public class PlayerActionFailedException extends PlayerActionException
{
   /**
    * The code returned by the failed action. Its meaning is defined by that action.
    */
   private int returnValue = 0;

   public PlayerActionFailedException(int returnValue)
   {
      super();
      this.returnValue = returnValue;
   }


   public PlayerActionFailedException(int returnValue, String msg)
   {
      super(msg);
      this.returnValue = returnValue;
   }


   public int getReturnValue()
   {
      return returnValue;
   }
}
