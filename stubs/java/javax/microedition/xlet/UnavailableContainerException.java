/*
 * Stand-in for javax.microedition.xlet.UnavailableContainerException of the player JVM's Personal
 * Basis Profile runtime, which a stock JDK does not have.
 */
package javax.microedition.xlet;

public class UnavailableContainerException extends Exception {
	public UnavailableContainerException()
	{
		super();
	}

	public UnavailableContainerException(String s)
	{
		super(s);
	}
}
