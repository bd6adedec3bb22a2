package javax.tv.service.selection;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;

/**
 * The ServiceContext interface defines the methods which facilitate service selection and associate a specific Java DTV implementation and zero or one services and their service components.
 */
public interface ServiceContext {

    /**
     * Returns the array of ServiceContentHandler objects exported by this ServiceContext.
     * @return an array of ServiceContentHandler objects exported by this ServiceContext.
     */
    public ServiceContentHandler[] getServiceContentHandlers() 
    																throws SecurityException;  		
    /**
     *  Returns a reference to the current Service being selected by this ServiceContext.
     * @return the Service instance currently selected.
     */
    public Service getService();

    /**
     * Adds a ServiceContextListener to this ServiceContext which will receive ServiceContext notifications of type ServiceContextEvent.
     * @param listener - the ServiceContextListener to be added. 
     */
    public void addListener(ServiceContextListener listener);
    
    /**
     * Removes the ServiceContextListener that was added to this ServiceContext.
     * @param listener - the ServiceContextListener to be removed. 
     */
    public void removeListener(ServiceContextListener listener);
    
    /**
     * Stops the presentation of the currently selected Service, if any.
     *
     * @throws java.lang.SecurityException - if the caller is not permitted to stop this ServiceContext.
     */
    public void stop() throws SecurityException;

    /**
     * Destroys this ServiceContext.
     * 
     * @throws java.lang.SecurityException - if the caller is not permitted to destroy this ServiceContext.
     */
    public void destroy() throws SecurityException;

    /**
     * Selects the service components identified by the given Locators into this ServiceContext for presentation.
     *
     * @param obj the Locators used to identify the service components.
     * @throws java.lang.SecurityException - if the caller is not permitted to select the specified source.
     * @throws javax.tv.locator.InvalidLocatorException - if a Locator is malformed or cannot be resolved.
     * @throws javax.tv.service.selection.InvalidServiceComponentException - if a specified service component is invalid.
     */    
    public void select(Locator[] obj) throws InvalidLocatorException,
                             								InvalidServiceComponentException,
                             								SecurityException;
    
    /**
     * Selects the specified Service into this ServiceContext for presentation.
     *
     * @param obj the Service instance that this ServiceContext is to present.
     * @throws java.lang.SecurityException - if the caller is not permitted to select the specified Service.
     */    
    public void select(Service obj) throws SecurityException;
    

}
