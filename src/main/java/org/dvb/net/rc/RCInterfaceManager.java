package org.dvb.net.rc;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;

import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusListener;

/**
 * RCInterfaceManager class contains the manager of the remote connection interface at
 * run-time.
 * 
 */
public class RCInterfaceManager implements ResourceServer {

	private static RCInterfaceManager instance = null;
	private final static Object lock = new Object();
	private static RCInterface rcinterface = null;

    RCInterfaceManager() {
    }

	/**
     * Return the single instance of RCInterfaceManager.  Only one instance
     * may ever exist.
     * 
     * @return the instance of RCInterfaceManager for the platform
     */
    public static RCInterfaceManager getInstance() {

        // The instance is created under the lock, so concurrent first calls share one instance.
        // After the block this thread has either written it or seen it non-null.
        synchronized (lock) {
            if (instance == null) {
                instance = new RCInterfaceManager();
            }
        }
        return instance;

    }

	/**
     * ￼Return an array of all RCInterfaces supported by the hardware, or null
     * when the platform is not profile 2.
     */
    public RCInterface[] getInterfaces() {
        // Only the presence of the property matters; its value is not examined. Without it, null
        // is returned rather than an empty array.
        if (System.getProperty("bluray.profile.2") != null) {
            synchronized(lock) {
                // One shared RCInterface is created lazily under the lock. Each call still returns
                // a new one-element array, so a caller changing its array does not affect others.
                if(rcinterface == null)
                    rcinterface = new RCInterface();
            }
            RCInterface[] interfaces = new RCInterface[1];
            interfaces[0] = rcinterface;
            return interfaces;
        }
        return null;
    }

	/**
     * ￼Return an RCInterface which supports an active connection to a target
     * of the DNS address supplied when the connection is IP based connection.
     */
    public RCInterface getInterface(InetAddress IPaddress) {
        // The argument is ignored. Every overload returns the single shared interface, or null
        // when the profile property is absent.
        return getInterfaces() != null ? getInterfaces()[0] : null;
    }

	/**
     * ￼Return an RCInterface which supports an active connection to a target
     * of the DNS address supplied when the connection is Socket based connection.
     */
    public RCInterface getInterface(Socket socket) {
        // The socket is ignored; the result is the same as getInterface(InetAddress).
        return getInterfaces() != null ? getInterfaces()[0] : null;
    }

	/**
     * ￼Return an RCInterface which supports an active connection to a target
     * of the DNS address supplied when family of connections is URL based connection.
     */
    public RCInterface getInterface(URLConnection conn) {
        // The connection is ignored; the result is the same as getInterface(InetAddress).
        return getInterfaces() != null ? getInterfaces()[0] : null;
    }
	
	/**
     * ￼Listeners are not supported; this method does nothing.
     */
    public void addResourceStatusEventListener(ResourceStatusListener listener) {
    }
	
	/**
     * ￼Listeners are not supported; this method does nothing.
     */
    public void removeResourceStatusEventListener(ResourceStatusListener listener) {
    }
}
