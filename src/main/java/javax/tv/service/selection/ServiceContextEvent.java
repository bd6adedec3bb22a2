package javax.tv.service.selection;

import java.util.EventObject;

/**
 * Base event for ServiceContext notifications; the event source is always the context that fired
 * it.
 */
public class ServiceContextEvent extends EventObject {
   
    /**
     * Retrieves the source ServiceContext for this event.
     * 
     * @return the ServiceContext that generated this event
     */
    public javax.tv.service.selection.ServiceContext getServiceContext() {
        return (ServiceContext)getSource();
    }
    
	/**
	 * Generic constructor for this class.
	 * @param context the Service Context.
	 */
	public ServiceContextEvent(ServiceContext context) {
		// EventObject rejects a null source with IllegalArgumentException, so every event has a
		// context.
		super(context);
	}
}
