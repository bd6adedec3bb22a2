package javax.tv.service;

import com.philips.bluray.ti.SIManagerImpl;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

/**
 * Lazily created singleton: createInstance always builds a SIManagerImpl and hands out that one
 * object. Rating dimension names passed to getRatingDimension should come from
 * getSupportedDimensions. registerInterest with false removes only the caller's own registration.
 * The retrieve methods deliver results to the given requestor and return an SIRequest for
 * cancelling.
 */
public abstract class SIManager
{
    /**
     * Retrieves a <code>SIManager</code> instance. If none already exists, an instance is created.
     * 
     * @return a <code>SIManager</code> object.
     */
    public static SIManager createInstance()
    {
        // Creation is serialized on MONITOR, so two concurrent first calls cannot each build an
        // instance and overwrite one another.
        synchronized (MONITOR) {
            // The instance field is package-private. Code in javax.tv.service that sets it back to
            // null makes the next call build a fresh SIManagerImpl.
            if (null == instance) {
                instance = new SIManagerImpl();
            }
        }

        // Repeated calls return the same object until the field is reset.
        return instance;
    }

    /**
     * Gets an object that provides control of a <code>RatingDimension</code>.
     * 
     * @param ratingName the name of the rating dimension to return. This value should be one of those returned by
     *        getSupportedDimensions().
     * 
     * @return the <code>RatingDimension</code> with the given name.
     * 
     * @throws SIException if the <code>ratingName</code> is not a valid rating dimension.
     */
    public abstract RatingDimension getRatingDimension(String ratingName) throws SIException;

    /**
     * Gets the services that match the given filter.
     * 
     * @param filter the <code>ServiceFilter</code> against which to filter the services.
     * 
     * @return the filtered list of services that match the specified criteria.
     */
    public abstract ServiceList filterServices(ServiceFilter filter);

    /**
     * Retrieves an SI object representing the service associated with a given Locator.
     * 
     * @param l is the Locator identifying the service you wish.
     * 
     * @return a <code>javax.tv.service.Service</code> representing the service (if any) associated with the specified
     *         <code>Locator</code>.
     * 
     * @throws InvalidLocatorException if the <code>Locator</code> <code>l</code> is invalid.
     * @throws SecurityException if the application is not allowed to perform this operation.
     */
    public abstract Service getService(Locator l) throws InvalidLocatorException, SecurityException;

    /**
     * Retrieves the set of transports corresponding to the delivery systems configured.
     * 
     * @return the set of transports for configured delivery systems.
     */
    public abstract Transport[] getTransports();

    /**
     * Gets the names of the rating dimensions supported by the <code>SIManager</code> object.
     * 
     * @return a String array of the names of the rating dimensions.
     * 
     * @see #getRatingDimension(String)
     */
    public abstract String[] getSupportedDimensions();

    /**
     * Registers or unregisters a desire to receive modifications to a given service's service details.
     * 
     * @param serviceLocator the Locator where the interest should be registered.
     * @param doRegister true to register interest; false unregisters this caller's registration.
     * 
     * @throws InvalidLocatorException if the <code>Locator</code> specified in the first parameter does not specify a
     *         <code>Service</code>.
     * @throws SecurityException if the application is not allowed to perform this operation.
     */
    public abstract void registerInterest(Locator serviceLocator, boolean doRegister) throws InvalidLocatorException,
        SecurityException;

    /**
     * Retrieves the preferred language.
     * 
     * @return the preferred language.
     */
    public abstract String getPreferredLanguage();

    /**
     * Sets the preferred language.
     * 
     * @param lang the preferred language.
     */
    public abstract void setPreferredLanguage(String lang);

    /**
     * Retrieves the SI object representing the program event described by the given <code>Locator</code>.
     * 
     * @param programEventLocator the <code>Locator</code> that identifies the program event sought.
     * @param requestor the destination of the result of this retrieval request.
     * 
     * @return a <code>SIRequest</code> object to allow the caller to cancel the retrieve request.
     * 
     * @throws InvalidLocatorException if the <code>Locator</code> <code>programEventLocator</code> is invalid.
     * @throws SecurityException if the application is not allowed to perform this operation.
     */
    public abstract SIRequest retrieveProgramEvent(Locator programEventLocator, SIRequestor requestor)
        throws InvalidLocatorException, SecurityException;

    /**
     * Retrieves a service information object representing the service information element described by the given
     * <code>Locator</code>.
     * 
     * @param siLocator the <code>Locator</code> that identifies the service information element sought.
     * @param requestor the destination of the result of this retrieval request.
     * 
     * @return a <code>SIRequest</code> object to allow the caller to cancel the retrieve request.
     * 
     * @throws InvalidLocatorException if the <code>Locator</code> <code>siLocator</code> is invalid.
     * @throws SecurityException if the application is not allowed to perform this operation.
     */
    public abstract SIRequest retrieveSIElement(Locator siLocator, SIRequestor requestor) throws InvalidLocatorException,
        SecurityException;

    /**
     * Retrieves the service details described by the given Locator.
     * 
     * @param l the <code>Locator</code> that identifies the service details sought.
     * @param requestor the destination of the result of this retrieval request.
     * 
     * @return a <code>SIRequest</code> object to allow the caller to cancel the retrieve request.
     * 
     * @throws InvalidLocatorException if the <code>Locator</code>, <code>l</code> is invalid.
     * @throws SecurityException if the application is not allowed to perform this operation.
     */
    public abstract SIRequest retrieveServiceDetails(Locator l, SIRequestor requestor) throws InvalidLocatorException,
        SecurityException;

    /** Creates a default instance of the <code>SIManager</code> class. See <code>createInstance()</code>. */
    protected SIManager()
    {
    }

    // Internal field to implement singleton instantiation semantics
    static final Object MONITOR = "instance";

    // Internal field to implement singleton instantiation semantics
    static SIManager instance = null;

}
