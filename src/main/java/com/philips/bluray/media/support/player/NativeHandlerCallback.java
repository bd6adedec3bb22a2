package com.philips.bluray.media.support.player;

/**
 * Receives the result of a requested native handler action.
 */
public interface NativeHandlerCallback
{
   /**
    * Success
    * @param obj something indicating the requested action
    */
   void onSuccess(Object obj);

   /**
    * Failure
    */
   void onFailure();
}
