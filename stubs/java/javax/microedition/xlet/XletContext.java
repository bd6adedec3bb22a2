/*
 * Stand-in for javax.microedition.xlet.XletContext of the player JVM's Personal Basis Profile
 * runtime, which a stock JDK does not have.
 */
package javax.microedition.xlet;

import java.awt.Container;

/**
 * The context of an xlet as the inter-xlet communication sees it.
 */
public interface XletContext {
	public void notifyDestroyed();

	public void notifyPaused();

	public Object getXletProperty(String key);

	public void resumeRequest();

	public Container getContainer() throws UnavailableContainerException;

	/**
	 * The class loader of the xlet; remote objects looked up by this xlet are handed out through
	 * interfaces loaded by it.
	 */
	public ClassLoader getClassLoader();
}
