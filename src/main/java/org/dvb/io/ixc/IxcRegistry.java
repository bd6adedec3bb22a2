package org.dvb.io.ixc;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;

import java.awt.Container;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.ixc.StubException;
import javax.tv.xlet.XletContext;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;

/**
 * The IxcRegistry class provide a name space for interested xlets to be able register 
 * and share access of a remote object within an application or between applications.
 * It offers lookup, bind, rebind, unbind and list operations.
 * <BR>
 * Note that IxcRegistry does not support an "unbind" against another App.
 * <BR> 
 * @see javax.microedition.xlet.ixc.IxcRegistry
 *
 */
public class IxcRegistry
{

    /**
     * This is used as the log tag for every message in this class except the context dump in
     * cleanupListener.
     */
    private static final String ENTNAME = "org.dvb.io.ixc.IxcRegistry";
    
    /**
     * Maps each caller's XletContext to its wrapper. Every access in getXletContext and
     * cleanupBindings holds ixcLock. Entries are removed only by cleanupBindings.
     */
    private static HashMap contextTable = new HashMap();
    private static final Object ixcLock = new Object();

    /**
     * Registered once by init() and reset to null by cleanupListener once no contexts remain, so
     * the next init() registers a new listener.
     */
    static DestroyListener destroyListener = null;

    /**
     * Add a DestroyListener
     */
    private static synchronized void init()
    {
        // init() and cleanupListener() both synchronize on the class, so registration and removal
        // of the listener never interleave.
        if (destroyListener == null)
        {
            destroyListener = new IxcDestroyListener();
            DestroyListenerManager.addListener(destroyListener);
        }
    }

    /*
     * Cannot create an instance of IxcRegistry
     */
    private IxcRegistry()
    {

    }

    /*
     * NOTE:
     * FULL NAME = "/" + hex OrgID + "/" + hex ApplicationId + "/" + RemoteObjectName
     */

    /**
     * Perform lookup of a remote remote object based on the given path.
     * 
     * @param      context
     *             The context associated with the xlet.
     * @param      path
     *             The path of the name to retrieve.
     * @return     The corresponding remote object for the given path.
     * @throws     NotBoundException
     *             If nothing was found.
     * @throws     RemoteException
     *             If any exception from the look up occurs.
     */
    public static Remote lookup(XletContext context, String path)
        throws NotBoundException, RemoteException
    {
        // This log runs before the null check, so a null path is logged as "null" and then
        // rejected.
        Log.debug(ENTNAME, new StringBuffer().append("lookup up: called for:").append(path)
        										.append("tv-ctx = ")
        										.append(context).toString());

        if (path == null)
        {
            throw new NullPointerException("Path is null");
        }
        // The path is validated before init(), so a malformed path registers no listener and
        // creates no context wrapper.
        validatePath(path);
        init();
        // A null context gives a null wrapper here, because getXletContext returns null for it.
        javax.microedition.xlet.ixc.IxcRegistry javaxReg = javax.microedition.xlet.ixc.IxcRegistry.
            getRegistry(getXletContext(context));
 
        Remote result = javaxReg.lookup(path);
        Log.info(ENTNAME, new StringBuffer().append("look up found = ").append(result)
        										.append(" for path =")
        										.append(path).toString());
        return result;
    }

    /**
     * Bind a remote object to a name within this ixc environment.
     * 
     * @param      context
     *             XletContext of the xlet that make the call to this method.
     * @param      name
     *             Name to be associated with the remote object.
     * @param      remoteObject
     *             Remote object to be bound.
     * @throws     AlreadyBoundException
     *             If the name is already bound to a remote object within this
     *             XletContext.
     */
    public static void bind(XletContext context, String name, Remote remoteObject)
        throws AlreadyBoundException
    {
        if (context == null)
        {
            throw new NullPointerException("XletContext is null");
        }
        if (name == null)
        {
            throw new NullPointerException("Remote object name is null");
        }
        if (remoteObject == null)
        {
            throw new NullPointerException("Remote object is null");
        }

        init();
        XletContextImpl ixcCtx = getXletContext(context);
        AppID id = ixcCtx.getAppID();
        // For a destroyed, not-loaded or unknown app, bind returns silently with nothing bound and
        // no exception.
        if (xletDestroyed(id))
        {
            Log.warning(ENTNAME, new StringBuffer().append("bind: xletDestroyed: AppID = ")
            										.append(id.getAID()).toString());
            return;
        }

        // Lowercase hex without padding. Example: OID 0x1, AID 0x4001 and name "svc" give
        // "/1/4001/svc", the form validatePath accepts for lookup.
        String orgId = Integer.toHexString(id.getOID());
        String appId = Integer.toHexString(id.getAID());

        // Now have to construct the full name/path
        String fullName = new StringBuffer().append("/").append(orgId)
        								.append("/")
        								.append(appId)
        								.append("/")
        								.append(name).toString();
        
        javax.microedition.xlet.ixc.IxcRegistry javaxReg = javax.microedition.xlet.ixc.IxcRegistry.
            getRegistry(ixcCtx);
        try
        {
	        Log.debug(ENTNAME, "binding ..");
        	javaxReg.bind(fullName, remoteObject);
        	Log.info(ENTNAME, new StringBuffer().append("binded. Fullname '")
        										.append(fullName)
        										.append("' to '")
        										.append(remoteObject)
        										.append("'for  javaxReg =")
        										.append(javaxReg).toString());
        }
        catch (StubException se)
        {
            // A StubException is logged and swallowed, so the caller sees a normal return.
            // AlreadyBoundException still propagates.
            Log.error(ENTNAME, se, 
            		new StringBuffer().append("StubException occurred while binding ").append(name).toString());
        }
    }

    /**
     * Unbind a remote object from a given name. 
     * It removes the (name, Object) tuple bound previously to the given name. 
     * Once it is unbound the same name can be reused.
     * @param      context
     *             The XletContext associated with the registry.
     * @param      name
     *             The name of an object to be unbound.
     * @throws     NotBoundException
     *             If the name is not bound within this registry.
     */
    public static void unbind(XletContext context, String name)
        throws NotBoundException
    {
        if (context == null)
        {
            throw new NullPointerException("XletContext is null");
        }
        if (name == null)
        {
            throw new NullPointerException("Remote object name is null");
        }
        init();
        XletContextImpl ixcCtx = getXletContext(context);
        // Unlike bind and rebind, unbind does not check whether the app is destroyed.
        AppID id = ixcCtx.getAppID();

        // The full name is always built from the caller's own IDs, so only names the calling app
        // bound can be addressed here.
        String orgId = Integer.toHexString(id.getOID());
        String appId = Integer.toHexString(id.getAID());

        // Now have to construct the full name
        String fullName = new StringBuffer().append("/").append(orgId)
        									.append("/")
        									.append(appId)
        									.append("/")
        									.append(name).toString();

        javax.microedition.xlet.ixc.IxcRegistry javaxReg = javax.microedition.xlet.ixc.IxcRegistry.
            getRegistry(ixcCtx);

        try
        {
	        Log.debug(ENTNAME, new StringBuffer().append("unbinding .").append(fullName).toString());
        	javaxReg.unbind(fullName);
            Log.info(ENTNAME, new StringBuffer().append("unbound: fullName = ").append(fullName).toString());
        }
        catch (AccessException ae)
        {
			// An AccessException is logged and swallowed. NotBoundException still propagates to
			// the caller.
			Log.error(ENTNAME, ae, 
					new StringBuffer().append("AccessException occurred while unbinding ").append(name).toString());
        }

    }

    /**
     * Rebind a remote object to a given name. 
     * If there is an existing binding of the form (name, oldobject), then it is
     *  replaced by (name, newObject). Otherwise this has the 
     *  same effect as a new bind operation.
     * @param      context
     *             The XletContext associated with the registry.
     * @param      name
     *             Name to be associated with the remote object.
     * @param      remoteObject
     *             Remote object to be bound.
     */
    public static void rebind(XletContext context, String name, Remote remoteObject)
    {
        if (context == null)
        {
            throw new NullPointerException("XletContext is null");
        }
        if (name == null)
        {
            throw new NullPointerException("Remote object name is null");
        }
        if (remoteObject == null)
        {
            throw new NullPointerException("Remote object is null");
        }
        init();
        XletContextImpl ixcCtx = getXletContext(context);
        AppID id = ixcCtx.getAppID();
        // For a destroyed or unknown app, rebind returns silently without binding.
        if (xletDestroyed(id))
        {
            return;
        }
        String orgId = Integer.toHexString(id.getOID());
        String appId = Integer.toHexString(id.getAID());

        // Now have to construct the full name
        String fullName = new StringBuffer().append("/").append(orgId)
        									.append("/")
        									.append(appId)
        									.append("/")
        									.append(name).toString();

        javax.microedition.xlet.ixc.IxcRegistry javaxReg = javax.microedition.xlet.ixc.IxcRegistry.
            getRegistry(ixcCtx);

        try
        {
            Log.debug(ENTNAME, new StringBuffer().append("rebinding ..").append(fullName).toString());
        	javaxReg.rebind(fullName, remoteObject);
            Log.info(ENTNAME, new StringBuffer().append("rebound: fullName = ").append(fullName)
            									.append(" to ")
            									.append(remoteObject).toString());

        }
        catch (StubException se)
        {
            // Neither exception reaches the caller. Both are only logged.
            Log.error(ENTNAME, se, 
            		new StringBuffer().append("StubException occurred while rebinding ").append(name).toString());
        }
        catch (AccessException ae)
        {
            Log.error(ENTNAME, ae, 
            		new StringBuffer().append("AccessException occurred while rebinding ").append(name).toString());
        }
    }

    /**
     * List all names that are currently bound to a remote object within this registry.
     * 
     * @param      context
     *             The XletContext associated with the registry.
     * @return     A String array of all names bound in the registry, or an empty
     *             array if there are no bindings.
     */
    public static String[] list(XletContext context)
    {
        Log.debug(ENTNAME, "list: called");
        init();
        XletContextImpl ixcCtx = getXletContext(context);

        javax.microedition.xlet.ixc.IxcRegistry javaxReg = javax.microedition.xlet.ixc.IxcRegistry.
            getRegistry(ixcCtx);

        // An empty array is returned when nothing is bound
        String[] result = javaxReg.list();
        // A null result is normalised so callers can always iterate.
        if (result == null)
        {
            result = new String[0];
        }

        // Debugging
        AppID id = ixcCtx.getAppID();
        // Everything from here to the loop only feeds the logs and does not affect the returned
        // array.
        int oid = id.getOID();
        int aid = id.getAID();

        Object orgIdProperty = context.getXletProperty("dvb.org.id");
        Object appIdProperty = context.getXletProperty("dvb.app.id");

        // This requires both xlet properties to be hex strings. Otherwise the logging alone throws
        // NumberFormatException or ClassCastException.
        int propOrgId = Integer.parseInt((String) orgIdProperty, 16);
        int propAppId = Integer.parseInt((String) appIdProperty, 16);
        String propOrgIdText = orgIdProperty.toString();
        String propAppIdText = appIdProperty.toString();

        AppID appId = AppInfo.getInstance().getAppContext().getAppId();
        
        Log.info(ENTNAME, new StringBuffer().append("currentApp orgId =").append(appId.getOID())
        									.append("appId =")
        									.append(appId.getAID()).toString());
        Log.info(ENTNAME, new StringBuffer().append("ixc context (orgId = ").append(oid)
        									.append("appId = ")
        									.append(aid).toString());
        Log.info(ENTNAME, new StringBuffer().append("tv  context (orgId = ").append(propOrgId)
        									.append("appId = ")
        									.append(propAppId).toString());
        Log.info(ENTNAME, new StringBuffer().append("tv  ctx str (orgId = ").append(propOrgIdText)
        									.append("appId = ")
        									.append(propAppIdText).toString());
        Log.info(ENTNAME, "list: available objects:");

        for (int i = 0; i < result.length; i++)
        {
            Log.info(ENTNAME, new StringBuffer().append("").append(i).append(" : ").append(result[i]).toString());
        }

        return result;

    }

    /**
     * cleanupBindings. Cleans up all bindings belonging to a certain app
     * 
     * @param      id The AppID
     */
    private static void cleanupBindings(AppID id)
    {
        Log.info(ENTNAME, new StringBuffer().append("Cleaning: org=").append(id.getOID())
        									.append(" appId=")
        									.append(id.getAID()).toString());

        // The same lock as getXletContext, so no wrapper is added while contexts are being
        // removed.
        synchronized (ixcLock)
        {
            // The clone is to easily remove items from the map while iterating.
            for (Iterator it = ((Map) contextTable.clone()).keySet().iterator(); it.hasNext();)
            {
                XletContext ctx = (XletContext) it.next();
                // Read from the live table, since keys come from the clone.
                XletContextImpl impl = (XletContextImpl) contextTable.get(ctx);
                javax.microedition.xlet.ixc.IxcRegistry javaxReg = javax.microedition.xlet.ixc.IxcRegistry.
                    getRegistry(impl);

                // Matched by AppID only, so every context belonging to the app is unbound and
                // dropped.
                if (impl != null && impl.appId.equals(id))
                {
                    javaxReg.unbindAll();

                    // Removing from the live map is possible here because the iterator runs over
                    // the clone.
                    contextTable.remove(ctx);
                }
            }
        }
        Log.info(ENTNAME, "Cleanup ok");
    }

    /**
     * cleanupListener. Removes the listener when no contexts are left,
     * otherwise logs the contexts that are still registered.
     */
    private static synchronized void cleanupListener()
    {
        synchronized (ixcLock)
        {
        // The listener is removed only when no context of any app remains.
        if (contextTable.isEmpty())
        {
            
            DestroyListenerManager.removeListener(destroyListener);
            destroyListener = null;
        } else {
        	Log.debug(ENTNAME, "DestroyListener called, still has contexts");
        	// Show contexts still active
      	   
        	for (Iterator it = contextTable.values().iterator(); it.hasNext();) 
        	{
        		XletContextImpl impl = (XletContextImpl) it.next();
        		Log.debug("TEMP", 
        				new StringBuffer().append("context = ").append(impl)
        				.append("appId =")
        				.append(impl.getAppID()).toString());
        	}
        }
        }
    }
    
    /**
     * Used to know if xlet is destroyed (when exporting)
     * 
     * @param id The AppID of the xlet
     * @return true, if destroyed, not loaded OR cannot find
     */
    private static boolean xletDestroyed(AppID id)
    {
        // Any proxy state other than the two checked below counts as alive.
        AppProxy proxy = AppsDatabase.getAppsDatabase().getAppProxy(id);

        boolean result = false;

        if (proxy == null)
        {
			Log.warning(ENTNAME, "Did not find proxy");
			// An AppID with no proxy is treated as destroyed, so bind and rebind skip it.
			result = true;
        }
        
        if (!result)
        {
	        int state = proxy.getState();

	        // 1 = destroyed, 2 = not loaded
	        if (state == AppProxy.DESTROYED || state == AppProxy.NOT_LOADED)
	        {
	        	Log.warning(ENTNAME, "Exporting Xlet is destroyed");
	            result = true;
	        }
        }

        return result;
    }

    /**
     * getXletContext. Returns the cached wrapper for the given context,
     * creating it on first use.
     * 
     * @param context The xlet context, may be null
     * @return The wrapper, or null if context is null
     */
    private static XletContextImpl getXletContext(XletContext context)
    {
        XletContextImpl ixcCtx = null;
        if (context != null)
        {
            // Lookup and insert happen under one lock, so two threads cannot create two wrappers
            // for the same context.
            synchronized (ixcLock)
            {
                // The key is the caller's XletContext, compared with its own equals and hashCode.
                if (contextTable.containsKey(context))
                {
                    ixcCtx = (XletContextImpl) contextTable.get(context);
                }
                else
                {
                    ixcCtx = new XletContextImpl(context);
                    contextTable.put(context, ixcCtx);

                }
            }
            // Registers the listener again if it was removed before this context was added.
            init();
        }
        return ixcCtx;
    }

    /**
     * Requires "/hex/hex/name". "/1/4001/svc" passes. "/1/svc" fails for lack of a third slash,
     * and "/g/1/x" fails the hex check. Only slashes are checked after the second one, so "/1/2/"
     * with an empty name passes.
     */
    private static void validatePath(String path)
    {
        // We fully validate the path before accepting it.
        if (!path.startsWith("/"))
        {
            throw new IllegalArgumentException(new StringBuffer().append("Path (").append(path)
            													.append(") does not start with a slash.").toString());
        }
        // The search starts at 1 to skip the leading slash.
        int slashPos = path.indexOf("/", 1);
        if (slashPos == -1)
        {
            throw new IllegalArgumentException(
                    new StringBuffer().append("Path (").append(path)
                    				  .append(") does not contain an AppId root slash.").toString());
        }
        int slashPos2 = path.indexOf("/", slashPos + 1);
        if (slashPos2 == -1)
        {
            throw new IllegalArgumentException(
                    new StringBuffer().append("Path (").append(path)
                    				.append(") does not contain a Remote Object name root slash.").toString());
        }

        // Has to be in the form /hex/hex/name !
        String orgId = path.substring(1, slashPos);
        // An empty segment such as in "//1/x" also fails, because parseInt rejects an empty
        // string.
        String appId = path.substring(slashPos + 1, slashPos2);
        try
        {
            Integer.parseInt(orgId, 16);
        } catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException(new StringBuffer().append("The organisation id (")
            														.append(orgId)
            														.append(") cannot be cast to a valid hex string").toString());
        }
        try
        {
            Integer.parseInt(appId, 16);
        } catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException(new StringBuffer().append("The applicationId (")
            														.append(appId)
            														.append(")cannot be cast to a valid hex string").toString());
        }
    }

    /**
     * Wraps the caller's context, adding the AppID taken from its properties and the app's class
     * loader.
     */
    static class XletContextImpl implements javax.microedition.xlet.XletContext
    {

        private XletContext context;
        private BDJClassLoader classLoader;
        private AppID appId;

        XletContextImpl(XletContext ctx)
        {
            // Throws NumberFormatException if the properties are not hex strings, and
            // ClassCastException if they are not strings.
            int orgId = (Integer.parseInt(((String) ctx.getXletProperty("dvb.org.id")), 16));
            int appIdInt = (Integer.parseInt(((String) ctx.getXletProperty("dvb.app.id")), 16));
            appId = new AppID(orgId, appIdInt);

            // If no proxy is found, the class loader stays null and getClassLoader returns null.
            Application curApp = (Application) AppsDatabase.getAppsDatabase().getAppProxy(appId);
            context = ctx;

            if (curApp != null)
            {
                classLoader = (BDJClassLoader) curApp.getClassLoader();
            }
        }

        public void notifyDestroyed()
        {
            context.notifyDestroyed();
        }

        public void notifyPaused()
        {
            context.notifyPaused();
        }

        public Object getXletProperty(String key)
        {
            return context.getXletProperty(key);
        }

        public void resumeRequest()
        {
            context.resumeRequest();
        }

        public Container getContainer() throws UnavailableContainerException
        {
            // This always returns null and never throws.
            return null;
        }

        public ClassLoader getClassLoader()
        {
            return classLoader;
        }

        public AppID getAppID()
        {
            return appId;
        }

        /**
         * Equality needs both the same AppID and an equal wrapped context.
         */
        public boolean equals(Object other)
        {
            if (!(other instanceof XletContextImpl))
            {
                return false;
            }
            XletContextImpl ixcctx = (XletContextImpl) other;
            return ixcctx.appId.equals(appId) && ixcctx.context.equals(context);
        }

        public int hashCode()
        {
            // Hashes on the AppID only, so equal wrappers share a hash, and all contexts of one
            // app fall in the same bucket.
            return appId.hashCode();
        }
    }

    static class IxcDestroyListener implements DestroyListener
    {
        public void destroy(ApplicationDestroyedEvent event) 
        {
            Log.info(ENTNAME, "called DestroyListener.destroy");
            
            ClassLoader cl = event.getClassLoader();
            
            Log.info(ENTNAME, new StringBuffer().append("called DestroyListener.destroy, for CL").append(cl).toString());
            
            // Only BDJClassLoader events are handled. Any other loader makes the listener throw
            // IllegalArgumentException.
            if (cl instanceof BDJClassLoader)
            {
                AppID appID = ((BDJClassLoader) cl).getCtx().getAppId();
                Log.info(ENTNAME, new StringBuffer().append("called DestroyListener for appID: ").append(appID).toString());
                // Bindings are cleaned first so that the table may already be empty when
                // cleanupListener checks it.
                cleanupBindings(appID);
                cleanupListener();
            } else
            {
                Log.info(ENTNAME, "Unexpected Exception");
                throw new IllegalArgumentException(new StringBuffer().append("destroy only handles events with a BDJ-CL, cl = ").append(cl).toString());
            }
        }
    }
}
