/*
 * Records the current state from the latest TransitionEvent and lets a thread block until that
 * state is at or below a requested value, or until a timeout.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;

// waits until a transition event reports a state at or below
// the requested one, or until the wait times out
//
public class TransitionEventListener implements ControllerListener {
	
	private final String ENTNAME = getClass().getName();
	
	private int state;
	private final Object LOCK;
	
	public TransitionEventListener() {
		// MAX_VALUE means no event since the last wait, so the comparison fails for any lower
		// wanted state.
		this.state = Integer.MAX_VALUE;
		this.LOCK = new Object();
	}
	
	public void controllerUpdate(ControllerEvent ce) {
		if (ce instanceof TransitionEvent) {
			synchronized(this.LOCK) {
				// Each event overwrites the last, so only the latest state is compared; a low
				// state followed quickly by a higher one can be missed.
				this.state = ((TransitionEvent)ce).getCurrentState();
				this.LOCK.notifyAll();
			}
		}
	}
	public boolean waitForTransitionEvent(int stateWanted, long msLockDuration)
		throws InterruptedException
	{
		synchronized(this.LOCK) {
			long endTime = System.currentTimeMillis()+msLockDuration;
			Log.debug(ENTNAME, "waiting for state transition, targetState="+stateWanted);
			long remaining;
			// Waits only for the remaining time, and the loop rechecks after spurious wakeups.
			// Example: a reported state of 300 satisfies a request for 500 at once.
			while (this.state > stateWanted && (remaining = endTime - System.currentTimeMillis()) > 0) {
				this.LOCK.wait(remaining);
			}
			boolean ok = this.state <= stateWanted;
			if(!ok) {
				Log.warning(ENTNAME, "target state not reached, targetState="+stateWanted);
			}
			// Reset after every wait, whether or not it succeeded, so each wait needs an event
			// that arrives after the previous wait finished.
			this.state = Integer.MAX_VALUE;
			return ok;
		}
	}
}
