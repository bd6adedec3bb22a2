/*
 * A ControllerListener that passes one event of an exact class to a thread blocked in
 * waitForEvent, giving up after AbstractPlayer.TIMEOUT milliseconds. controllerUpdate stores the
 * latest matching event and wakes the waiter. waitForEvent returns that event and clears it, or
 * returns null on timeout.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;

//
// blocks until a controller event of the given class arrives
// or the wait times out
//
public final class ControllerEventBlocker implements ControllerListener {

	final String ENTNAME = getClass().getName();

	private final Object lock = new Object();
	private final Class clazz;
	private ControllerEvent event = null;

	public void controllerUpdate(ControllerEvent e)
	{
		if(e == null)
			return;
		// Exact class comparison: subclasses of clazz are ignored.
		if(e.getClass() != clazz)
			return;
		synchronized(this.lock) {
			this.event=e;
			Log.debug(ENTNAME, "event="+event);
			this.lock.notify();
		}
	}

	public ControllerEventBlocker(Class clazz) {
		this.clazz = clazz;
	}
	
	public ControllerEvent waitForEvent()
		throws InterruptedException
	{
		ControllerEvent ret;
		long maxWaitTime = AbstractPlayer.TIMEOUT;
		long endTime = System.currentTimeMillis()+maxWaitTime;
		synchronized(this.lock) {
			while (this.event == null && System.currentTimeMillis() < endTime)
				this.lock.wait(maxWaitTime);
			ret = this.event;
			// Cleared so the next call waits for a new event. An event that arrived before the
			// call is still returned at once.
			this.event = null;
		}
		return ret;
	}
}
