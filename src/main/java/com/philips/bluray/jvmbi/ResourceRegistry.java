package com.philips.bluray.jvmbi;

import com.philips.bluray.application.lifecycle.ResourceRegistryImpl;

import org.dvb.application.AppID;

/**
 * Registry of resources that must be freed when their application, or the platform, goes away.
 */
public abstract class ResourceRegistry {

    private static ResourceRegistry instance = null;

    /**
     * @return the registry of the platform
     */
    public static synchronized ResourceRegistry getInstance() {
        if (instance == null) {
            instance = new ResourceRegistryImpl();
        }
        return instance;
    }

    /**
     * Registers a resource that is freed only by destroy().
     */
    public abstract void register(Object obj, Disposer disposer);

    /**
     * Registers a resource of an application; destroy(appid) frees it.
     */
    public abstract void register(Object obj, Disposer disposer, AppID appid);

    public abstract void unregister(Object obj, Disposer disposer);

    /**
     * Frees the resources of an application.
     */
    public abstract void destroy(AppID appid);

    /**
     * Frees all resources.
     */
    public abstract void destroy();
}
