package com.philips.bluray.ti.selection;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextDestroyedEvent;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextException;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.xlet.XletContext;

import org.bluray.ti.selection.TitleContext;

/**
 * <p>
 * Implementation of the ServiceContextFactory
 * </p>
 * 
 * <p>
 * This factory manages only one active service context
 * at any time.
 * </p>
 */
public class ServiceContextFactoryImpl extends ServiceContextFactory implements ServiceContextListener {

    /** the only instance of this ServiceContextFactory */
    private static ServiceContextFactory factoryInstance = null;

    /** Single static instance of the TitleContext */
    protected static TitleContext contextInstance = null;

    /**
     * Guards contextInstance across create, get, getServiceContexts and the destroyed event, so a
     * destroy cannot race with a create.
     */
    private static final Object contextLock = new Object();

    /**
     * Creates the single service context.
     * 
     * @throws InsufficientResourcesException
     *             if a service context already exists
     * @throws SecurityException
     *             if the caller does not have permission to create this instance
     * @return the new service context instance
     */
    public ServiceContext createServiceContext() throws InsufficientResourcesException, SecurityException {
        // createServiceContext and destroy (of TitleContext) must be synced
        synchronized (contextLock) {
            // At most one context exists. A second create throws until the first is destroyed.
            if (contextInstance != null) {
                throw new InsufficientResourcesException("there can only be one TitleContext at any given time");
            }
            contextInstance = new TitleContextImpl();
            // ensure that the singleton receives ServiceContextEvents to know
            // when it was destroyed from the titlecontext
            ((TitleContextImpl) contextInstance).addInternalListener(this);
            return contextInstance;
        }
    }

    /**
     * Returns the existing service context.
     * 
     * @param xc
     *            not used
     * @throws ServiceContextException
     *             if no service context exists
     * @throws SecurityException
     *             if the caller does not have permission to access this instance
     */
    public ServiceContext getServiceContext(XletContext xc) throws SecurityException, ServiceContextException {
        // always return the same context here
        synchronized (contextLock) {
            if (contextInstance == null) {
                throw new ServiceContextException("Currently, no servicecontext exists");

            }
            return contextInstance;
        }
    }

    /**
     * get an array of all service contexts, creating one if none exists.
     * 
     * @return Array of ServiceContext objects; size of one or zero
     * @see #createServiceContext
     */
    public ServiceContext[] getServiceContexts() {

        // createServiceContext locks contextLock again. Java monitors are reentrant, so this
        // nests, and no other thread can create in between. Any failure gives an empty array, so
        // the result holds zero or one context.
        synchronized (contextLock) {
            if (contextInstance == null) {
                try {
                    createServiceContext();
                } catch (InsufficientResourcesException e) {
                    return new ServiceContext[0];
                } catch (SecurityException e) {
                    return new ServiceContext[0];
                }
            }
            return new ServiceContext[]{ contextInstance };
        }       
    }

    /**
     * Construct singleton
     * 
     * @return ServiceContextFactory instance
     */
    public static synchronized ServiceContextFactory getInstance() {
        if (factoryInstance == null) {
            factoryInstance = new ServiceContextFactoryImpl();
        }
        return factoryInstance;
    }

    /**
     * {@inheritDoc} nullifies the singeton instance when the context is destroyed
     */
    public void receiveServiceContextEvent(ServiceContextEvent event) {
        // Only the destroyed event frees the slot. All other context events are ignored.
        if (event instanceof ServiceContextDestroyedEvent) {
            synchronized (contextLock) {
                if (event.getServiceContext() == contextInstance) {
                    contextInstance = null;
                }
            }
        }
    }

    /**
     * Destroy singleton
     */
    public static synchronized void destroy() {
        // The next getInstance builds a new factory, and the next create builds a new context.
        factoryInstance = null;
        synchronized (contextLock) {
            contextInstance = null;
        }
    }

}
