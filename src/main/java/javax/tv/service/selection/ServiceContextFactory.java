package javax.tv.service.selection;

import com.philips.bluray.ti.selection.ServiceContextFactoryImpl;

import javax.tv.xlet.XletContext;

/**
 * Callers must obtain this class through getInstance; the protected constructor only lets
 * implementations subclass it.
 */
public abstract class ServiceContextFactory {

    /**
     * Generic constructor for this class. Instances of this class
     * can be aquired by calling the public static factory method getInstance().
     * 
     * @see #getInstance
     */
    protected ServiceContextFactory() {
    	
    }
    
    /**
     * Creates a new ServiceContext instance.
     * @return the ServiceContext instance created
     * @throws InsufficientResourcesException - if sufficient system resources are not available to create the new ServiceContext
     * @throws java.lang.SecurityException - if the caller is not permitted to create a ServiceContext.
     */    
    public abstract ServiceContext createServiceContext() throws InsufficientResourcesException,
                                                                 SecurityException;

    /**
     * Returns the ServiceContext associated with the given XletContext.
     * @param appCtx - the XletContext of the application.
     * @return the ServiceContext associated with the XletContext
     * @throws java.lang.SecurityException - if the caller is not permitted to access the ServiceContext.
     * @throws ServiceContextException - if the ServiceContext cannot be obtained for this XletContext.
     */
    public abstract ServiceContext getServiceContext(XletContext appCtx)
                                                            throws SecurityException,
                                                                  ServiceContextException;

    /**
     * Gets all the ServiceContexts available to the caller.
     *
     * @return the available ServiceContexts
     */    
    public abstract ServiceContext[] getServiceContexts();
    
    /**
     * Retrieve the singleton ServiceContextFactory implementation.
     * @return the singleton instance of the ServiceContextFactory
     */
    public static ServiceContextFactory getInstance() {
    	// Every call is handed to the implementation class's own getInstance, because this class
    	// keeps no instance of its own. Whether callers share one object is decided there.
    	return ServiceContextFactoryImpl.getInstance();
    }    
}
