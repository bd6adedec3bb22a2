/*
 * Runs submitted Runnables one at a time, in order, on a single worker thread that is started on
 * demand and ends once the list is empty. LOCK guards the pending list, the worker reference and
 * the destroy flag. CANCELLOCK guards waitingForCompletion, which stopJobs sets and then waits on
 * until the worker's exit path clears it and notifies. cancelJobsAndWait drops pending jobs and
 * blocks until the running job ends; destroy does the same and then rejects new jobs.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.List;

public class JobQueue
{

   final private static String ENTNAME = JobQueue.class.getName();

   /**
    * Pending jobs only; a job that is running has already been removed.
    */
   final private List jobs;
   /**
    * Null whenever no worker exists, so the next addJob starts one.
    */
   private Thread thread = null;
   private boolean destroy = false;

   private final Object LOCK = new Object();
   private final Object CANCELLOCK = new Object();
   private boolean waitingForCompletion = false;

   public JobQueue()
   {
      jobs = new ArrayList();
   }


   /**
    * Adds a job to the job queue.  If no queue thread is running it will
    * spawn one.
    * @param job the job to add to the queue.
    */
   public void addJob(Runnable job)
   {
      // Null jobs are silently ignored.
      if (job == null)
      {
         return;
      }
      Log.debug(ENTNAME, "adding job " + job);
      synchronized (LOCK)
      {
         if (destroy)
         {
            throw new IllegalStateException("Can't add job on a destroyed queue");
         }
         jobs.add(job);
         // At most one worker at a time; it takes the queued jobs in turn.
         if (thread == null)
         {
            thread = new JobQueueThread("JobQueueThread");
            thread.start();
         }
      }
   }


   public void cancelJobsAndWait()
   {
      Log.debug(ENTNAME, "cancel jobs and wait");
      stopJobs(true, false);
   }


   public void destroy()
   {
      Log.debug(ENTNAME, "destroy");
      stopJobs(true, true);
   }


   /**
    * Returns at once on an already destroyed queue, so a second destroy does not wait. Waiting is
    * armed only if a worker exists, since otherwise nothing would clear the flag.
    */
   private void  stopJobs(boolean cancel, boolean destroyQueue)
   {
      Log.debug(ENTNAME, "stopJobs " + cancel + " " + destroyQueue);

      synchronized (LOCK)
      {
         if (destroy)
         {
            return;
         }
         if (cancel && (thread != null))
         {
            synchronized (CANCELLOCK)
            {
               waitingForCompletion = true;
            }
         }
         if (!jobs.isEmpty())
         {
            // The running job is not interrupted; the caller waits below until it finishes.
            jobs.clear();
            // Note that the current job is still handling.
         }
         if (destroyQueue)
         {
            destroy = true;
         }
      }

      // Left LOCK, wait for completion
      synchronized (CANCELLOCK)
      {
         // Waiting happens outside LOCK so the worker's finally block can take it; the loop
         // tolerates spurious wakeups, and interrupts are ignored so the caller keeps waiting.
         while (waitingForCompletion)
         {
            Log.debug(ENTNAME, "waiting for completion");
            try
            {
               CANCELLOCK.wait();
            }
            catch (InterruptedException ex1)
            {
               // ignore
            }
         }
         Log.debug(ENTNAME, "waiting for completion done");
      }
   }


   final class JobQueueThread extends Thread
   {
      /**
       * Constructor
       * @param name the name of the thread
       */
      private JobQueueThread(String name)
      {
         super(name);
      }

      /**
       * Operation used to get the job from the job queue and handle it
       * as a single thread.
       */
      public void run()
      {
         // The finally block also runs when a job throws, so waiters are still released.
         try
         {
            mainLoop();
         }
         finally
         {
            Log.debug(ENTNAME, "jobthread stopping, killed or no more jobs");
            synchronized (LOCK)
            {
               // Only clears its own reference, so it never drops a newer worker that addJob
               // started after mainLoop nulled the field; waiters are notified only when no worker
               // remains.
               if (thread == this)
               {
                  thread = null;
               }
               if (thread == null)
               {
                  synchronized (CANCELLOCK)
                  {
                     if (waitingForCompletion)
                     {
                        waitingForCompletion = false;
                        CANCELLOCK.notifyAll();
                     }
                  }
               }
            }
         }
      }


      private void mainLoop()
      {
         while (true)
         {
            Runnable job = null;
            synchronized (LOCK)
            {
               // Clearing thread under LOCK before returning lets a concurrent addJob see null and
               // start a fresh worker.
               if (destroy || (jobs.isEmpty()))
               {
                  thread = null;
                  return;
               }
               job = (Runnable)jobs.remove(0);
            }

            // LEFT LOCK Execute job.
            Log.debug(ENTNAME, "jobthread: executing " + job);
            // Runs outside LOCK so addJob and stopJobs are not blocked by a long job.
            job.run();
            Log.debug(ENTNAME, "jobthread: done executing " + job);
            // ENTER LOCK
         }
      }
   }
}
