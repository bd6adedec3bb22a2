/*
 * Runs at most one Runnable at an absolute point in time on a worker thread that is started on
 * demand. setJob stores the job and its due time under LOCK; the worker sleeps on LOCK until the
 * due time, takes and clears the job, runs it outside the lock, and exits once no job is pending
 * or the timer is destroyed. stopJob backs cancel, destroy and waitTillDone: it optionally clears
 * the pending job, sets the destroy flag, wakes the worker, and can block on CANCELLOCK until the
 * worker thread has exited. Once destroyed, every further setJob or stop call throws.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;

import javax.media.Time;

public class Timer {

    private Thread thread = null;
    private Runnable job = null;
    /**
     * Read as absolute wall-clock time: its nanoseconds divided by 1,000,000 are compared with
     * System.currentTimeMillis.
     */
    private Time time = null;
    private boolean destroy = false;
    private final Object LOCK = new Object();
    private final Object CANCELLOCK = new Object();
    /**
     * Set by a stopJob caller that wants to block until the worker exits; only the worker's exit
     * path clears it and wakes the waiters.
     */
    private boolean waitingForCompletion = false;

    public void setJob( Runnable job, Time time ) {
        if (job == null) {
            return;
        }

        Log.debug( ENTNAME, "set job " + job + " to run at " + time.getSeconds() );

        synchronized (LOCK) {
            if (destroy) {
                throw new IllegalStateException( "Can't set a job on destroyed timer" );
            }

            // Only one pending job is allowed; a job the worker has already taken no longer
            // counts, so a new one may be set while it runs.
            if (this.job != null) {
                throw new IllegalStateException( "Can't set a job while one is still active" );
            }

            this.job = job;
            this.time = time;

            // The worker is started only when none exists and is reused while it is alive.
            if (thread == null) {
                thread = new TimerThread( "TimerThread" );
                thread.start();
            }
        }
    }

    public boolean cancelJob() {
        Log.debug( ENTNAME, "cancel job" );
        // Returns true only when a pending job was cleared; a job the worker has already started
        // cannot be cancelled and yields false.
        return stopJob( false, false, true );
    }

    public boolean cancelJobAndWait() {
        Log.debug( ENTNAME, "cancel job and wait" );
        return stopJob( true, false, true );
    }

    public void destroy() {
        Log.debug( ENTNAME, "destroy" );
        stopJob( true, true, true );
    }

    /**
     * The pending job is kept, so the caller blocks until the job has run and the worker has
     * exited.
     */
    public void waitTillDone() {
        Log.debug( ENTNAME, "destroy" );
        stopJob( true, false, false );
    }

    private boolean stopJob( boolean wait, boolean destroyTimer, boolean clearJob ) {
        Log.debug( ENTNAME, "stopJob " + wait + " " + destroyTimer );
        boolean canceled = false;

        synchronized (LOCK) {
            if (destroy) {
                throw new IllegalStateException( "Can't stop a destroyed timer" );
            }

            // The flag is set only when a worker exists, because only a worker clears it; with no
            // thread the caller would otherwise wait forever.
            if (wait && thread != null) {
                synchronized (CANCELLOCK) {
                    waitingForCompletion = true;
                }
            }

            if (clearJob && job != null) {
                job = null;
                time = null;
                canceled = true;
            }

            if (destroyTimer) {
                destroy = true;
            }

            // Wakes the worker out of its timed wait so it re-checks destroy and job at once
            // instead of sleeping until the old due time.
            LOCK.notify();
        }

        synchronized (CANCELLOCK) {
            // The loop repeats on spurious wakeups, and interrupts are ignored so the caller keeps
            // waiting until the worker has finished.
            while (waitingForCompletion) {
                Log.debug( ENTNAME, "waiting for completion" );
                try {
                    CANCELLOCK.wait();
                }
                catch (InterruptedException ignored) {
                }
            }

            Log.debug( ENTNAME, "waiting for completion done" );
        }

        return canceled;
    }

    final class TimerThread extends Thread {

        private TimerThread( String name ) {
            super( name );
        }

        public void run() {
            try {
                mainLoop();
            }
            finally {
                Log.debug( ENTNAME, "timerthread stopping, killed or no more jobs" );

                synchronized (LOCK) { //we must do this sync to make sure nobody is in setJob
                    // mainLoop already clears thread on a normal exit; this also clears it when a
                    // job throws, and if setJob started a replacement thread in between, waiters
                    // are left for that thread to release.
                    if (thread == this) {
                        thread = null;
                    }

                    if (thread == null) {
                        synchronized (CANCELLOCK) {
                            if (waitingForCompletion) {
                                waitingForCompletion = false;
                                CANCELLOCK.notifyAll();
                            }
                        }
                    }
                }
            }
        }

        /**
         * mainLoop is a loop that waits till it needs to run a job
         */
        private void mainLoop() {
            Runnable todo = null;

            while (true) {
                //wait till we have a job to run
                synchronized (LOCK) {
                    if (destroy || job == null) {
                        // we die
                        thread = null;
                        return;
                    }

                    long timenow = System.currentTimeMillis();
                    // With a due time 500 ms ahead, whentowait is 500, so the worker waits up to
                    // 500 ms and loops; once it is zero or less, the job runs.
                    long whentowait = (time.getNanoseconds() / 1000000L) - timenow;
                    if (whentowait > 0) {
                        Log.debug( ENTNAME, "timerthread: sleeping for "+ whentowait );
                        try {
                            LOCK.wait( whentowait );
                        }
                        catch (InterruptedException ignored) {
                        }
                    }
                    else {
                        // The job is taken and cleared under the lock but run outside it, so
                        // setJob and cancel never block on a running job.
                        todo = job;

                        job = null;
                        time = null;
                    }
                }

                if (todo != null) {
                    Log.debug( ENTNAME, "timerthread: executing "+ todo );

                    todo.run();

                    Log.debug( ENTNAME, "timerthread: done executing " + todo );

                    todo = null;
                }
            }
        }
    }

    private static final String ENTNAME = Timer.class.getName();
}
