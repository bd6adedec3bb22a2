package com.philips.bluray.media.support.player;

/**
 * Each Job is pushed to the JobQueue. The Job.run() should be blocking,
 * until the Job is done.
 */
public interface Job
{
   /**
    * Runs on the queue's worker thread. The next job starts only after this returns.
    */
   void run();
}
