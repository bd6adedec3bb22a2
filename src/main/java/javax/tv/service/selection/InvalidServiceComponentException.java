package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Carries the Locator that failed, so a handler can report which component was rejected.
 */
public class InvalidServiceComponentException extends ServiceContextException {

	private final Locator source;
	
     /**
     * Gets the Locator that refers to a component that is invalid or outside of the ServiceContext.
     * @return the Locator specified in the exception constructor.
     */
    public Locator getInvalidServiceComponent() {
    	// The value is returned exactly as given to the constructor, so it may be null.
    	return source;
    }
	
	/**
	 * Generic constructor for this class.
	 * @param source the Locator which failed verification
	 */
	public InvalidServiceComponentException(Locator source) {
		super();
		this.source = source;
	}
	
    /**
     * Generic constructor for this class.
     * @param source the Locator for which this exception occurred.
     * @param message an additional string with description of the exception
     */
    public InvalidServiceComponentException(Locator source, String message) {
    	super(message);
    	this.source = source;
    }
    
    /**
     * Creates a caption for the object
     */
    public String toString() {
       // Only the class name and locator appear here; the message string is not included.
       return getClass().getName() +
              "[source=" + source + "]";
    }	
}
