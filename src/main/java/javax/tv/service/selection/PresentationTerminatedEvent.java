package javax.tv.service.selection;

/**
 * Reports why presentation stopped; the reason is one of the constants below, or any other int a
 * caller passed in.
 */
public class PresentationTerminatedEvent extends ServiceContextEvent {

	/**
     * This value is used when the Service is no longer available for presentation.
     */
    public static final int SERVICE_VANISHED   = 1;
    
    /**
     * This value is used when presentation was stopped due to the service context being tuned away.
     */
    public static final int TUNED_AWAY        = 2;
    
    /**
     * This value is used when presentation was stopped due to resources being removed.
     */
    public static final int RESOURCES_REMOVED = 3;
    
    /**
     * This value is used when presentation was stopped due to withdrawal of access privileges.
     */
    public static final int ACCESS_WITHDRAWN  = 4;
    
    /**
     * This value is used when presentation was stopped by the user.
     */
    public static final int USER_STOP         = 5;
    
    /**
     * This value is used whenever the reason is not one of the defined reasons.
     */
    public static final int OTHER             = 255;

    /**
     * Reason for the event.
     */
    private final int reason;

     /**
     * Gets the reason for presentation being terminated.
     * @return the reason which presentation terminated.
     */
    public int getReason() {
    	return reason;
    }
    
    /**
     * Generic constructor for this class.
     * @param context the ServiceContext for which this event occured.
     * @param reason for which presentation terminated
     */
    public PresentationTerminatedEvent(ServiceContext context, 
    									int reason) {
    	// ServiceContextEvent passes the context on as the event source, so a null context is
    	// rejected there.
    	super(context);
    	// The reason is not checked against the constants, so getReason can return a value none of
    	// them match.
    	this.reason = reason;
    }
    
    /**
     * Returns the presentation in readable form
     */
    public String toString() {
        // The source shown is the inherited event source, which is the ServiceContext.
        return getClass().getName() + 
               "[source=" + source + ", reason=" + reason + "]";
    }
}
