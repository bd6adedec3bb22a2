/*
 * Runs Runnables after a delay on a lazily created java.util.Timer. A generation counter discards
 * stale tasks: each task records the generation current when it was scheduled, and
 * cancelStartTasks bumps the counter, making every pending task a no-op. A task that runs also
 * bumps the counter, so at most one task per generation executes. The timer and counter are
 * guarded by LOCK.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class StartTimer
{
	final String ENTNAME = getClass().getName();

	Timer timer;

  int startTaskGeneration;
	final Object LOCK;

	public StartTimer()
	{
		this.timer = null;
		
    this.startTaskGeneration = 0;
		this.LOCK = new Object();
	}

	private final Timer getStartTimer() {
		synchronized(this.LOCK)	{
			if (this.timer == null) {
				this.timer = new Timer();
			}
			return this.timer;
		}
	}

	public final void destroyStartTimer() {
		synchronized(this.LOCK)	{

			if (this.timer == null) {
				return;
			}
			cancelStartTasks();
			// Timer.cancel discards scheduled tasks; nulling the field makes the next schedule
			// create a new Timer.
			this.timer.cancel();
			this.timer = null;
		}
	}

	private final StartTask newStartTask(Runnable r) {
		synchronized(this.LOCK)		{
			return new StartTask(this.startTaskGeneration, r);
		}
	}

	// invalidates all tasks scheduled so far
	public void cancelStartTasks() {
		synchronized(this.LOCK)		{
			this.startTaskGeneration += 1;
		}
	}

	public void scheduleStartTask(long delayMillis, Runnable r) {
		synchronized(this.LOCK)	{
			// The task captures the generation now, so a cancelStartTasks call after this point
			// turns it into a no-op.
			getStartTimer().schedule(newStartTask(r), delayMillis);
		}
	}
	
	final class StartTask extends TimerTask
  {
    private final int generation;
    private final Runnable task;

    public StartTask(int generation, Runnable task)
    {
      this.generation = generation;
      this.task = task;
    }

		public void run() {
			boolean curGen = false;
			synchronized(StartTimer.this.LOCK) {
				// Bumping under the lock lets the first of several same-generation tasks win.
				// Example: A and B are both scheduled in generation 3; A runs and the counter
				// becomes 4; B then sees 3 ≠ 4 and is skipped.
				curGen = this.generation == StartTimer.this.startTaskGeneration;
				if(curGen)
					cancelStartTasks();
			}
			
			if (!curGen) {
				Log.debug(ENTNAME, "StartTask.run(): ignoring obsolete task");
				return;
			}
			boolean ok = false;
			try {
				// Runs without holding LOCK.
				this.task.run();
				ok = true;
			}
			finally	{
				// An exception escaping a TimerTask ends the Timer's thread and makes that Timer
				// unusable, so the reference is dropped and the next schedule builds a fresh
				// Timer.
				if (!ok) {
					synchronized(StartTimer.this.LOCK) {
						StartTimer.this.timer = null;
					}
				}
			}
		}
	}
}
