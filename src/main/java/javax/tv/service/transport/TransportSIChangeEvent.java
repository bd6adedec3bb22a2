package javax.tv.service.transport;

import javax.tv.service.SIChangeEvent;
import javax.tv.service.SIChangeType;
import javax.tv.service.SIElement;

/**
 * Base class for SI change events whose source is a Transport.
 */
public abstract class TransportSIChangeEvent extends SIChangeEvent
{
    
    /**
     * Retrieves the Transport associated with this Service Information change
     * and this event.
     * 
     * @return the Transport that is the source of this event.
     */
    public javax.tv.service.transport.Transport getTransport() {
        // The cast holds because every constructor path passes a Transport as the source,
        // including the collection subclasses.
        return (Transport)getSource();
    }
    
    /**
     * Generic constructor for this class.
     * @param source The Transport for which this change occurred.
     * @param change The SIChangeType for this event.
     * @param element The SIElement that has changed.
     */
    public TransportSIChangeEvent (Transport source, 
						  		   SIChangeType change, 
						  		   SIElement element) {
		// Keep the parameter type as Transport; getTransport and the subclass getters rely on it
		// for their casts.
		super(source, change, element);
	}

}
