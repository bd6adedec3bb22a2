package javax.tv.util;

import com.philips.bluray.logger.Log;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.SameThreadPolicy;
import com.philips.util.listener.TVTimerWentOffAdapter;

import java.util.EventListener;
import java.util.EventObject;

import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;

/**
 * The class representing the data structure which holds the information of a
 * Timer. A TVTimer schedules this specification. 
 * <p> A TVTimerSpec object
 * represents an alarm in the system. The TVTimerSpec contains the defined
 * characteristics of the alarm.
 * 
 */
public class TVTimerSpec
{
    /**
     * Every listener is registered with this spec, and equals and hashCode look only at the four
     * fields below.
     */
    private boolean absolute;
    private boolean regular;
    private boolean repeat;
    private long time;
    private CleanListenerManager listenerManager = new CleanListenerManager(new TVTimerListenerAdapter(),
                                                                            SameThreadPolicy.getInstance());

    private AppStateChangeEventListenerImpl appStateChangeEventListenerImpl;

    private static final String ENTNAME = TVTimerSpec.class.getName();

    static class TVTimerListenerAdapter implements ListenerAdapter,
                                                                TVTimerWentOffAdapter
    {

        public void transmitEvent(EventListener listener, EventObject eventObject)
        {
            transmitTimerEvent(listener, eventObject);
        }

        /**
         * The casts assume the listener is a TVTimerWentOffListener and the event a
         * TVTimerWentOffEvent; the add method and notifyListeners only ever supply those types.
         */
        public void transmitTimerEvent(Object listener, EventObject eventObject)
        {
            TVTimerWentOffListener tvTimerWentOffListener = (TVTimerWentOffListener)listener;
            TVTimerWentOffEvent timerWentOffEvent = (TVTimerWentOffEvent)eventObject;
            tvTimerWentOffListener.timerWentOff(timerWentOffEvent);

            TVTimerSpec spec = timerWentOffEvent.getTimerSpec();
            if (!spec.isRepeat())
            {
            }
            // The log line is written after the listener returns, so it records when the callback
            // finished.
            Log.debug(ENTNAME, "time = " + System.currentTimeMillis());
        }

    }


    /**
     * Constructor for a TVTimerSpec. All the internal data are set to their
     * default values. This is the default constructor.
     */
    public TVTimerSpec() 
    {
        // Defaults: absolute, regular, non-repeating, with time 0.
        absolute = true;
        regular = true;
        repeat = false;
        time = 0;
        // The inner listener is given this spec, so it deschedules this exact object.
        appStateChangeEventListenerImpl = new AppStateChangeEventListenerImpl(this);
        appStateChangeEventListenerImpl.toString();
    }

    /**
     * Tests if the TVTimerSpec has an absolute time specification. True if and
     * only if the time specification is absolute.
     * @return <code>true</code> if the timer specification is absolute time
     */
    public boolean isAbsolute() 
    {
        return absolute;
    }

    /**
     * Tests if the TVTimerSpec is regular
     * @return <code>true</code> if the TVTimerSpec is regular
     */
    public boolean isRegular() 
    {
        return regular;
    }

    /**
     * Tests if the TVTimerSpec repeats
     * @return <code>true</code> if the TVTimerSpec repeats
     */
    public boolean isRepeat() 
    {
        return repeat;
    }

    /**
     * Returns the time specification for a TVTimerSpec 
     * @return the time for this TVTimerSpec
     */
    public long getTime() 
    {
        return time;
    }

    /**
     * Add a listener to code which can receive notifications of time events.
     * @param twol TVTimerWentOffListener to listen for events from this
     *            TVTimerSpec instance
     * @throws NullPointerException if <CODE>twol</CODE> is <CODE>NULL</CODE>
     */
    public void addTVTimerWentOffListener(
                                          TVTimerWentOffListener twol) 
    {
        if (twol == null) 
        {
            throw new NullPointerException("Listener cannot be null");
        }
        // Only a TVTimerWentOffListener can reach the manager, which the adapter's cast depends
        // on.
        listenerManager.addListener(twol);
    }

    /**
     * Notifies the listeners that the timer has gone off.
     * @param timer TVTimer instance to which this TVTimerSpec belongs to
     */
    public void notifyListeners(TVTimer timer) 
    {
        // The timer becomes the event source, so a null timer makes EventObject throw
        // IllegalArgumentException.
        listenerManager.dispatchEvent(new TVTimerWentOffEvent(timer, this));
    }

    /**
     * Remove a listener which can receive notifications of time event.
     * @param twol TVTimerWentOffListener to listen for events from this
     *            TVTimerSpec instance
     * @throws NullPointerException if <CODE>twol</CODE> is <CODE>NULL</CODE>
     */
    public void removeTVTimerWentOffListener(
                                             TVTimerWentOffListener twol) 
    {
        if (twol == null) 
        {
            throw new NullPointerException("Listener cannot be null");
        }
        listenerManager.removeListener(twol);
    }

    /**
     * Sets whether the time specification of this TVTimerSpec is absolute.
     * @param absolute <code>true</code> to set this TVTimerSpec's
     *            specification to be absolute
     */
    public void setAbsolute(boolean absolute) 
    {
        this.absolute = absolute;
    }

    /**
     * Sets the time in milliseconds which will cause the attached listener to
     * be executed at a specified future time.
     * <p> 
     * If the absolute flag is true, then the time specification is an absolute
     * number of milliseconds. If the absolute flag is false, then the time
     * specification is the number of milliseconds in the future at which this
     * TVTimerSpec will be notified (delay interpretation).
     * @param time value in milliseconds
     * @exception IllegalArgumentException if time parameter is negative
     *                value.
     */
    public void setTime(long time) 
    {
        // Zero is accepted; only values below 0 are rejected.
        if (time < 0) 
        {
            throw new java.lang.IllegalArgumentException(
                                                         "Negative time parameter");
        }
        this.time = time;
    }

    /**
     * Sets an absolute, non-repeating time specification in milliseconds.
     * @param time value in milliseconds of the future specification of when the
     *            alarm should be asserted
     */
    public void setAbsoluteTime(long time) 
    {
        // Absolute is set before the time is checked, so a negative time still leaves absolute set
        // to true while time and repeat stay unchanged.
        setAbsolute(true);
        setTime(time);
        // An absolute alarm set here never repeats, whatever repeat was before.
        setRepeat(false);
    }

    /**
     * Sets a relative time specification (delay interpretation) in milliseconds.
     * The absolute field will be set to <code>false</code> .
     * @param time value in milliseconds from the scheduling of the TVTimerSpec
     *            when the alarm should be asserted
     */
    public void setDelayTime(long time) 
    {
        // Unlike setAbsoluteTime, this leaves repeat and regular as they were.
        setAbsolute(false);
        setTime(time);
    }

    /**
     * Sets whether this TVTimerSpec is regular.
     * @param regular <code>true</code> if the TVTimerSpec is regular
     */
    public void setRegular(boolean regular) 
    {
        this.regular = regular;
    }

    /**
     * Sets whether this TVTimerSpec repeats.
     * @param repeat <code>true</code> if the TVTimerSpec will repeat
     */
    public void setRepeat(boolean repeat) 
    {
        this.repeat = repeat;
    }

    /**
     * Returns a string representation of this TVTimerSpec in the format:
     * <pre>&lt;ClassName&gt;[absolute=&lt;isAbsolute&gt;,regular=
     * &lt;isRegular&gt;,repeat=&lt;isRepeat&gt;,time=&lt;time&gt;]</pre>
     * @return a string indicating information about this TVTimerSpec
     */
    public String toString() 
    {
        return getClass().getName() + "[absolute=" + absolute + ",regular="
               + regular + ",repeat=" + repeat + ",time=" + time + "]";
    }

    /**Returns the hashCode for this TVTimerSpec. This method is supplied
     * to be consistent with the equals() method.
     * @return the hash code of the string representation of this TVTimerSpec
      */
    public int hashCode() 
    {
        // The hash is built from the same four fields that equals compares. Example: a default
        // spec hashes the string "...TVTimerSpec[absolute=true,regular=true,repeat=false,time=0]".
        return toString().hashCode();
    }

    /**
     * Determines if this TVTimerSpec is the same as the passed TVTimerSpec. The
     * testing of following fields for equality:
     * <ul>
     * <li>absolute
     * <li>regular
     * <li>repeat
     * <li>time
     * </ul>
     * @param obj the object to be compared to this object
     * @return <code>true</code> if this TVTimerSpec is equivalent to
     *         <code>obj</code>
     */
    public boolean equals(Object obj) 
    {
        // Registered listeners are not compared, so two specs with the same settings are equal
        // even when they notify different listeners.
        if (obj instanceof TVTimerSpec) 
        {
            TVTimerSpec spec = (TVTimerSpec)obj;
            return (this.absolute == spec.absolute)
                   && (this.regular == spec.regular)
                   && (this.repeat == spec.repeat) && (this.time == spec.time);
        }
        else 
        {
            return false;
        }
    }

    /**
     * Deschedules the spec when the application changes to state 1 without
     * failure.
     */
    class AppStateChangeEventListenerImpl implements AppStateChangeEventListener 
    {
        private TVTimerSpec spec;

        AppStateChangeEventListenerImpl(TVTimerSpec spec) 
        {
            this.spec = spec;
        }

        public void stateChange(AppStateChangeEvent event) 
        {
            // Only a successful change to state 1 deschedules the spec; a failed transition leaves
            // it scheduled.
            if ((event.getToState() == AppProxy.DESTROYED) && !event.hasFailed()) 
            {
                // This goes through the shared timer, so it calls deschedule on the instance
                // getTimer returns.
                TVTimer.getTimer().deschedule(spec);
            }
        }
    }
}
