package javax.tv.service.transport;

import javax.tv.service.SIChangeType;
import javax.tv.service.navigation.ServiceDetails;

/**
 * This class indicates that the ServiceDetails of a Transport have changed.
 */
public class ServiceDetailsChangeEvent extends TransportSIChangeEvent {

     /**
     * Gets the ServiceDetails that indicated the change.
     */
    public ServiceDetails getServiceDetails() {
    	// The cast holds because the constructor takes the element as a ServiceDetails.
    	return (ServiceDetails)getSIElement();
    }
    
    /**
     * Generic constructor for this class.
     * @param transport the Transport for which this change occured.
     * @param change the SIChangeType for which the details have changed.
     * @param details the ServiceDetails which have changed.
     */
    public ServiceDetailsChangeEvent(Transport transport, SIChangeType change,ServiceDetails details) {
    	// The Transport becomes the event source and the changed details become the SIElement.
    	super(transport, change, details);
    	
    }
}
