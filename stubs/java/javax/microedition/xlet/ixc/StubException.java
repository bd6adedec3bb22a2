/*
 * Stand-in for javax.microedition.xlet.ixc.StubException of the player JVM's Personal Basis
 * Profile runtime, which a stock JDK does not have.
 */
package javax.microedition.xlet.ixc;

import java.rmi.RemoteException;

/**
 * Thrown when a remote object cannot be exported to other xlets.
 */
public class StubException extends RemoteException {
	public StubException(String s)
	{
		super(s);
	}

	public StubException(String s, Throwable ex)
	{
		super(s, ex);
	}
}
