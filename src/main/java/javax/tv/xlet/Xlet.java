/*
 * Declares the four lifecycle callbacks; initXlet receives the XletContext whose notify methods
 * report the application's own state changes.
 */
package javax.tv.xlet;

/**
 * The lifecycle interface of an application.
 */
public interface Xlet {
	public void initXlet(XletContext ctx) throws XletStateChangeException;

	public void startXlet() throws XletStateChangeException;

	public void pauseXlet();

	public void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
