package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;
import com.philips.bluray.test.Assert;

/**
 * Utility class to destroy a threadgroup (in a separate thread)
 */
public class ThreadGroupDestroy implements Runnable {
	/**
	 * Logger tag; subclasses would log under their own class name.
	 */
	private final String ENTNAME = getClass().getName();
	/**
	 * Up to 5 attempts with a 2000 ms pause after each failure, so giving up can take about 10
	 * seconds.
	 */
	private static final int RETRIES = 5;
	private static final int WAITTIME = 2000;

	private ThreadGroup group = null;

	/**
	 * Use <code>destroyGroup()</code> to actually destroy the threadgroup.
	 */
	private ThreadGroupDestroy() {
	}

	private void destroy() {
		// Remember the group before doing anything
		group = Thread.currentThread().getThreadGroup();
		// use parent as a destroyerthread
		ThreadGroup destroyer = group.getParent();
		// The destroyer thread runs in the parent group. ThreadGroup.destroy() refuses a group
		// that still contains a live thread, including the caller, so it cannot be run from inside
		// the group.
		Thread thr = new Thread(destroyer, this);
		thr.setName(getClass().getName());
		thr.start();
	}

	/**
	 * Creates an object that destroys the current threadgroup from a separate
	 * thread.
	 */
	public static void destroyGroup() {
		new ThreadGroupDestroy().destroy();
	}

	/**
	 * A special execution method, that is run in a separate thread from the
	 * (soon to be terminated) application.
	 */
	public void run() {
		Exception exc = null;
		boolean done = false;
		// ThreadGroup.destroy() throws while threads are still running, so retrying gives them
		// time to end.
		for (int i = 0; i < RETRIES && !done; i++) {
			Assert.check(group != null, "group defined");
			try {
				group.destroy();
				done = true;
			} catch (Exception e) {
				exc = e;
				try {
					Thread.sleep(WAITTIME);
				} catch (InterruptedException ee2) {
				}
			}
		}
		if (!done) {
			if (exc != null) {
				Log.error(ENTNAME, exc, new StringBuffer().append("Couldn't destroy threadgroup : ").append(group.getName()).toString());
			} else {
				Log.error(ENTNAME, new StringBuffer().append("Couldn't destroy threadgroup : ").append(group.getName()).toString());
			}
			// activeCount() is only an estimate and enumerate() silently drops threads that do not
			// fit, so the array is doubled to leave room.
			Thread[] threads = new Thread[2 * group.activeCount()];
			int number = group.enumerate(threads, true);
			for (int i = 0; i < number; i++) {
				Thread thr = threads[i];
				Log.error(ENTNAME, new StringBuffer().append("Thread ").append(thr.getName()).append(" still running and not destroyed").toString());
			}
		} else {
			Log.info(ENTNAME, new StringBuffer().append("Succesfully destroyed threadgroup :").append(group.getName()).toString());
		}
		group = null;
	}

}
