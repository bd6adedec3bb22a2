package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.FocusHandler;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import com.philips.bluray.jvmbi.Disposer;
import com.philips.bluray.jvmbi.ResourceRegistry;

import org.dvb.application.AppID;

/**
 * Keeps track of registered resources together with their disposers and
 * disposes them when the owning application, or everything, is destroyed.
 */
public class ResourceRegistryImpl extends ResourceRegistry{

	/**The tag of this class.*/
    private static final String ENT_NAME = ResourceRegistry.class.getName();
    /**A flag to add more debug-message in execution.*/
    @SuppressWarnings("unused")
	private static final boolean EXTRA_DEBUG_MESSAGES = false;

    /**Contains all registered disardable resources.*/
    private final java.util.WeakHashMap registeredResources = new java.util.WeakHashMap();

    
    /**
     * A simple resource entry....
     */
    private class ResourceEntry {
        // The refrenced obect
        public java.lang.ref.WeakReference objectRef;
        // the disposers used to discard the refrence
        public java.util.List disposers;
        // the appid if applicable
        public org.dvb.application.AppID appID;

        /**
         * The map value holds its object only through a WeakReference, so it does not keep the
         * WeakHashMap key alive. The entry disappears once the object is collected.
         */
        public ResourceEntry(Object object, Disposer disposer, AppID appID) {
            this.objectRef = new java.lang.ref.WeakReference(object);
            this.appID = appID;
            disposers = new java.util.LinkedList();
            disposers.add(disposer);
        }
    }
    
    /**
     * @see com.philips.bluray.jvmbi.ResourceRegistry#register(Object, Disposer)
     */
    public void register(Object obj, Disposer disposer) {
        register(obj, disposer, null);
    }
    
    /**
     * @see com.philips.bluray.jvmbi.ResourceRegistry#register(Object, com.philips.bluray.jvmbi.Disposer, org.dvb.application.AppID)
     */
    public void register(Object obj, Disposer disposer, AppID appid) {
        // Null objects or disposers are ignored. The focus manager listener and the AWT event
        // dispatch thread are never registered, so destroy can never dispose them.
        if (obj == null || disposer == null) return;
        
        // Don't allow focusmanagers to register
        if (obj == FocusHandler.getFocusManagerListener()) return;
        
        // check if this the eventdispatcher thread... Don't register it. This
        // resource is needed.
        if ("java.awt.EventDispatchThread".equals(obj.getClass().getName()))
            return;

        synchronized (registeredResources) {
            // A repeated registration adds the disposer only if an equal one is not already
            // present, and the appID of the first registration is kept.
            ResourceEntry resource = (ResourceEntry)registeredResources.get(obj);
            if (resource == null) {
                // No resource, create a new one
                registeredResources.put(obj, new ResourceEntry(obj, disposer, appid));
            } else {
                // Check if we can find the disposer
                if (!resource.disposers.contains(disposer))
                    resource.disposers.add(disposer);
            }
        }
    }
            
    /**
     * @see com.philips.bluray.jvmbi.ResourceRegistry#unregister(Object, Disposer)
     */
    public void unregister(Object obj, Disposer disposer) {
        synchronized (registeredResources) {
            ResourceEntry resource = (ResourceEntry)registeredResources.get(obj);
            // Removing an unknown disposer changes nothing. The entry goes only when its last
            // disposer is removed.
            if (resource == null) return; // not registered
            
            // Check if this disposer is in this resource
            resource.disposers.remove(disposer);
            
            // If there are no disposers left, Remove the resources from the table
            if (resource.disposers.isEmpty()) {
                registeredResources.remove(obj);
            }
        }
    }


    /**
     * @see com.philips.bluray.jvmbi.ResourceRegistry#destroy(org.dvb.application.AppID)
     */
    public void destroy(AppID appid) {
        Log.info(ENT_NAME, "Destroy resources for appId="+appid);
        List resources = new LinkedList();
        synchronized (registeredResources) {
            for (Iterator iter = registeredResources.values().iterator(); iter.hasNext();) {
                ResourceEntry resource = (ResourceEntry)iter.next();
                // Entries without an appID are never removed here, only by destroy(). Entries
                // whose object was already collected stay in the map.
                if (resource.appID == null || !resource.appID.equals(appid)) {
                    // Not owned by this application so skip it
                    continue;
                }
                
                Object obj = resource.objectRef.get();
                if (obj == null) continue;
                
                // Remove through the iterator to keep the iteration valid
                iter.remove();

                resources.add(resource);
            }
        }

        // Iterate through all resources and dispose theme
        for (Iterator iter = resources.iterator(); iter.hasNext();) {
            disposeResource((ResourceEntry) iter.next());
        }
    }

    /**
     * @see com.philips.bluray.jvmbi.ResourceRegistry#destroy()
     */
    public void destroy() {
        Log.info(ENT_NAME, "Destroy all resources");

        Object[] resourceArray = null;
        synchronized (registeredResources) {
            // Snapshot and clear under the lock, then dispose outside it. This includes entries
            // that have no appID.
            resourceArray = registeredResources.values().toArray();
            registeredResources.clear();
        }
        
        for (int i = 0; i < resourceArray.length; i++) {
            ResourceEntry resource = (ResourceEntry)resourceArray[i];
            disposeResource(resource);
        }
    }


    /**
     * This method will dispose the given resource.
     * @param resource the resource to dispose.
     */
    @SuppressWarnings("unchecked")
	private void disposeResource(ResourceEntry resource) {
        // Nothing runs if the object was already collected. A disposer that throws is logged and
        // the remaining ones for this object still run.
        Object obj = resource.objectRef.get();
        if (obj == null) return;
        
        // Run disposers for this object
        for (Iterator iter = resource.disposers.iterator(); iter.hasNext();) {
            Disposer disposer = (Disposer)iter.next();
            try {
                disposer.dispose(obj);
            }catch(Exception e){
                // log failing disposers and continue with the next one
                log("Disposer failed for " + obj + ": " + e);
            }
        }
    }
    
    /**
     * Logs erros....
     * @param message the message to log.
     */
	@SuppressWarnings("unused")
	private static void log(String message){
        Log.error(ENT_NAME, message);
    }
    
}
