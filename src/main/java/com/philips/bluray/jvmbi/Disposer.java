package com.philips.bluray.jvmbi;

/**
 * Frees a resource registered with the ResourceRegistry.
 */
public interface Disposer {

    /**
     * @param object the registered resource
     */
    public void dispose(Object object);
}
