package org.bluray.bdplus;

import java.util.EventListener;

/**
 * A <code>StatusListener</code> is used as a callback
 * method to be invoked upon the arrival of a BD+ status update message.
 * <p>
 * A StatusListener can register itself with the <code>Status</code>
 * Object which will call it back when a BD+ status has been received.
 */
public interface StatusListener extends EventListener {
	
	/**
	 * Receive notification of a change to register.
	 *
	 * <p> Receipt of the event is an indication that the register has been modified.
	 *
	 * @param register - Status Register Number
	 */
  public void receive(int register);
}
