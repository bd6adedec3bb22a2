package javax.tv.util;

import com.philips.bluray.timer.TVTimerImpl;

/**
 * A TVTimer schedules TVTimerSpec objects and notifies their listeners
 * when their alarms go off.
 */
public abstract class TVTimer 
{
    /**
     * Created lazily on the first getTimer call and shared by every caller afterwards.
     */
    private static TVTimer instance;
    
    /**
     * This is a private monitor, so outside code cannot take the same lock and block getTimer.
     */
    private static final Object LOCK = new Object();
    
    /**
     * Schedules the provided TVTimerSpec for future recurrent or non-recurrent execution. 
     * @param timerSpec The TVTimerSpec to be scheduled
     * @return the scheduled TVTimerSpec
     * @throws TVTimerScheduleFailedException if the TVTimerSpec failed to be
     *      scheduled
     */
    public abstract TVTimerSpec scheduleTimerSpec(TVTimerSpec timerSpec) throws TVTimerScheduleFailedException;
        
    /**
     * Returns the instance of the TVTimer implementation.
     * @return the shared instance of the implemented TVTimer
	 */
    public static TVTimer getTimer() 
    {
        // Holding the lock for both the check and the creation means concurrent first calls build
        // only one timer.
        synchronized (LOCK) 
        {
            if (instance == null) 
            {
                instance = new TVTimerImpl();
            }
            return instance;
        }
    }
    
    /**
     * Returns the timers granularity
     * @return the granularity of this timer in milliseconds
	 */
    public abstract long getGranularity();
    
	/**
     * Returns the timers minimum interval
     * @return the smallest interval allowed between repeated alarms
	 */
    public abstract long getMinRepeatInterval();
    
    
	/**
	 * Removes the timer specification from the timer.
	 * @param timerSpec the element to remove from the timer
	 */
    public abstract void deschedule(TVTimerSpec timerSpec);
    
	/**
	 * Returns a string representation of this TVTimer in the format
     * <pre>&lt;ClassName&gt;[granularity=&lt;value&gt;,minrepeatinterval=
     * &lt;value&gt;]</pre>
	 * @return A string representation of this TVTimer
	 */
	public String toString() 
	{
		// This calls the abstract getters, so it reports the values of the concrete timer.
		return getClass().getName() +
               "[granularity=" + getGranularity() +
               ",minrepeatinterval=" + getMinRepeatInterval() + "]";
	}
}
