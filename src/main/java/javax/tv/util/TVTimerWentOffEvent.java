package javax.tv.util;

import java.util.EventObject;

/**
 * A TVTimerWentOffEvent is the event that is passed to the application when the
 * timer's alarm goes off.
 * 
 */
public class TVTimerWentOffEvent extends EventObject
{
    /**
     * This is the alarm that fired; the TVTimer is held separately as the event source.
     */
    private final TVTimerSpec spec;
    
	/**
	 * Default constructor for a TVTimerWentOffEvent
	 * @param timer TVTimer instance from which the alarm has gone off
	 * @param spec The TVTimerSpec instance indicating the activated alarm
       * @exception IllegalArgumentException if the <CODE>timer</CODE>
	 *      parameter is <CODE>null</CODE>.
	 */
    public TVTimerWentOffEvent(TVTimer timer, TVTimerSpec spec) 
	{
		// EventObject throws IllegalArgumentException for a null timer, which is the exception the
		// constructor documents.
		super(timer);
        // The spec is not checked, so getTimerSpec can return null.
        this.spec = spec;
	}

        
        /**
         * Getter for the TVTimerSpec associated with this TVTimerWentOffEvent.
         */
        public TVTimerSpec getTimerSpec() {
            return spec;
        }
        
        /**
         * Returns a string representation of this TVTimerWentOffEvent in the format:
         * <pre>&lt;ClassName&gt;[source=&lt;source&gt;,spec=&lt;TVTimerSpec&gt;]</pre>
         * @return A string representation of this TVTimerWentOffEvent
         */
        public String toString() {
            // The source printed here is the TVTimer held by EventObject.
            return getClass().getName() + 
                "[source=" + source + ",spec=" + spec + "]";
        }        
}
