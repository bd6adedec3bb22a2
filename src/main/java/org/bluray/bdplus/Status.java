package org.bluray.bdplus;

import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import org.bluray.system.RegisterAccess;

/**
 * The <code>Status</code> class provides accessors that can
 * be used to read and modify the BD-Java Status Registers
 * that have associated BD+ Status Messages.
 * <p>
 * This class is a singleton and must be accessed by calling the
 * <code>getInstance</code> method.
 * <p>
 * Listeners added to this class are notified through a native listener
 * that is registered while at least one listener is present.
 */
public class Status {
  /**
   * Listeners registered by applications; each receives only the register number of a change.
   */
  ListenerManager xletListenerManager = null;
  /**
   * Native-side manager, obtained from the factory singleton and shared by every Status object.
   */
  ListenerManager nativeListenerManager = null;

  /**
   * One fixed instance, so the add and remove calls on the native manager always refer to the same
   * object.
   */
  private StatusNativeListener nativeListener = new StatusNativeListener();

  private static Status instance = null;
  RegisterAccess access = null;

  /**
   * Create a <code>Status</code> object and its listener managers.
   */
  protected Status() {
    // The factory creates its native manager once, so every Status object registers on the same
    // manager.
    nativeListenerManager =
			StatusListenerManagerFactory.getInstance().getListenerManager();
    // The adapter casts each listener to StatusListener, so only StatusListener objects may be
    // added here.
    xletListenerManager = new CleanListenerManager(new StatusListenerAdapter());
    access = RegisterAccess.getInstance();
  }

  /**
   * Register <code>StatusListener</code> that wants to be asynchronously
   * notified when a new BD+ Status Message has been received.
   * <p>
   * This method can be called multiple times with different <code>StatusListeners</code>
   * and with the same <code>StatusListener</code>. 
   * The <code>receive</code> method will be called
   * for each added <code>StatusListener</code> when a BD+ Status Message has been received.
   * 
   * @param listener Listener object that implements the <code>StatusListener</code> interface.
   *
   * @see org.bluray.bdplus.StatusListener
   * @see #removeListener
   */
  public void addListener(StatusListener listener) {
    // The native listener is registered on every add. It is unregistered only when the last
    // application listener is removed.
    xletListenerManager.addListener(listener);
    nativeListenerManager.addListener(nativeListener);
  }

  /**
   * Return current status register value.
   * 
   * @return The BD+ status register value.
   * 
   * @see org.bluray.bdplus.Status#set
   * @see org.bluray.bdplus.Status#send
   */
  public int get() {
    // Read natively; send and set write PSR 103 and PSR 104 instead, so a written value is not
    // necessarily what this returns.
    return nGet();
  }

  /**
   * Get a <code>Status</code> object.
   * 
   * @return The <code>Status</code> object.
   */
  public static synchronized Status getInstance() {
    // Synchronized so concurrent first calls create only one instance through this method.
    if (instance==null)	instance = new Status();
    return instance;
  }

  /**
   * Removes a <code>StatusListener</code> that has been previously added with
   * the addListener method.
   * <p>
   * When no listeners remain, the native listener is unregistered.
   * 
   * @param listener Listener object which implements the
   * <code>StatusListener</code> interface.
   * 
   * @see org.bluray.bdplus.StatusListener
   * @see #addListener
   */
  public void removeListener(StatusListener listener) {
    // Remove first, then test, so removing the last listener also unregisters the native listener.
    xletListenerManager.removeListener(listener);
    if (!xletListenerManager.hasListeners())
      nativeListenerManager.removeListener(nativeListener);
  }

  /** 
   * Send a status value to the BD+ RUN code by writing it to PSR 103.
   * 
   * @param value The BD+ status value to send.
   * 
   * @see org.bluray.bdplus.Status#set
   * @see org.bluray.bdplus.Status#get
   */
  public void send(int value) {
	// Writes PSR 103 through the static setter, not through the access field.
	com.philips.bluray.system.RegisterAccess.setPSR(com.philips.bluray.system.RegisterAccess.PSR_APPL_TO_BDPLUS_DATA,value);
  }

  /**
   * Set the BD+ status value by writing it to PSR 104.
   * @param value The status register value.
   *
   * @see org.bluray.bdplus.Status#get
   * @see org.bluray.bdplus.Status#send
   */
  public void set(int value) {
	// Writes PSR 104, a different register from the one send writes.
	com.philips.bluray.system.RegisterAccess.setPSR(com.philips.bluray.system.RegisterAccess.PSR_BDPLUS_SHARED_DATA,value);
  }

  
  private static native int nGet();

  /**
   * An inner class, not static, so it can reach the enclosing instance's application listener
   * manager.
   */
  class StatusNativeListener implements EventListener {
	  public void registerChange(StatusEvent evt) {
		// Forwards a native register change to every application listener through
		// StatusListenerAdapter.
		xletListenerManager.dispatchEvent(evt);
	  }
  }
  
  /**
   * Status event handler/dispatcher.
   */

  static class StatusListenerAdapter implements ListenerAdapter {
	/**
	 * Passes on only the register number; the event source is dropped. A listener or event of any
	 * other type throws ClassCastException.
	 */
	public void transmitEvent(EventListener listener, EventObject eventObject) {
	  ((StatusListener) listener).receive(((StatusEvent) eventObject).getRegister());
	}
  }
}
