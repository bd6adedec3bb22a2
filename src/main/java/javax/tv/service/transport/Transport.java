package javax.tv.service.transport;

import javax.tv.service.navigation.DeliverySystemType;

/**
 * The Transport interface represents a delivery system and provides methods to
 * retrieve its underlying delivery system type and to listen for service
 * details changes.
 */
public interface Transport 
{
    /**
     * Retrieves the DeliverySystemType for this Transport.
     * @return the DeliverySystemType for this Transport
     * @see javax.tv.service.navigation.DeliverySystemType
     */
    public DeliverySystemType getDeliverySystemType();

    /**
     * Adds a ServiceDetailsChangeListener that will recieve ServiceDetailsChangeEvents.
     * @param listener The ServiceDetailsChangeListener that will recieve the events.
     */
    public void addServiceDetailsChangeListener(javax.tv.service.transport.ServiceDetailsChangeListener listener);

    /**
     * Removes an existing ServiceDetailsChangeListener.
     * @param listener The ServiceDetailsChangeListener to be removed.
     */
    public void removeServiceDetailsChangeListener(javax.tv.service.transport.ServiceDetailsChangeListener listener);
    
}
