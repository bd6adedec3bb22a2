package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.TransitionEvent;

import org.bluray.media.OverallGainControl;

/**
 * This class is the abstract super class of the stream specific gain controls.
 * It provides common behaviour for these subclasses.
 *
 */

public abstract class GainControlAuxiliaryImpl extends GainControlImpl
implements ListenerAdapter, EventListener, GainChangeListener, ControllerListener {

    /**
     * listenerLock serializes attaching and detaching this object on the native managers.
     * eventLock pairs the wait in setDB with the notify in gainDBChange.
     */
    private final Object listenerLock = new Object();
    private final Object eventLock = new Object();

    /**
     * The listener manager that ultimately provides the GainChangedEvents to
     * the application.
     */
    private ListenerManager xletListenerManager;

    /**
     * The listener manager that provides the GainChangedEvents from native
     * code.
     */
    private ListenerManager nativeGainListenerManager = null;
    private ListenerManager nativeMuteListenerManager = null;

    /** The entity name. */
    private final String ENTNAME = this.getClass().getName();

    /**
     * Guarded by eventLock. It lets setDB skip the wait when the confirming event arrives before
     * wait is entered.
     */
    private boolean gainChangedReceived = false;

    private final OverallGainControl overall;

    /**
     * Instantiates a new gain control auxiliary implementation.
     *
     * @param controller the controller
     */
    protected GainControlAuxiliaryImpl(Handler controller) {
        super(controller);
        Log.debug(ENTNAME, "instantiating GainControl");

        // The instance starts at a relative 0 dB and unmuted.
        setGainDbInstance(0f);
        setMuteInstance(false);

        nativeGainListenerManager = GainDBChangeListenerManagerFactory.getInstance().getListenerManager();
        nativeMuteListenerManager = MuteChangeListenerManagerFactory.getInstance().getListenerManager();
        xletListenerManager = new CleanListenerManager(this);

        overall = (OverallGainControl)controller.getControl("org.bluray.media.OverallGainControl");
        if (overall != null) {
        	try {
                // The proxy is unwrapped to reach the concrete overall control for internal
                // registration. The static offsets are seeded from the overall control's current
                // dB and mute values and are shared by every gain control.
                final OverallGainControlImpl oc = (OverallGainControlImpl)((ControlProxy)Proxy.getInvocationHandler(overall)).getControl();
                oc.addInternalGainChangeListener(this);

                setOverallDb(oc.getDB());
                setOverallMute(oc.getMute());
        	}
        	catch (ClassCastException cce) {
        		Log.error(ENTNAME, "could not get hold of correct instance of the overallgaincontrol");
        	}
        }
        else {
	        // Without an overall control, the shared offsets are neutral.
	        setOverallDb(0f);
	        setOverallMute(false);
        }

        final float[] dbTreshold = new float[2];
        // Only index 0, the minimum, is used. DBmin is static, so this changes the level mapping
        // for all gain controls. On failure, the previous value is kept (default -10).
        int result = nativeGetGainDBTreshold(dbTreshold);
        if (result == 0) {
            setDBMinTreshold(dbTreshold[0]);
        } else {
           Log.error(ENTNAME, "Native failed to get gain threshold values");
        }
        // Transition events attach or detach the native listeners as the player state changes.
        controller.addInternalControllerListener(this);
    } /* GainControlAuxiliaryImpl constructor */

    /**
     * Sets the gain in decibel for 1 audio stream.
     *
     * @param dB Gain to set.
     *
     * @return Gain which is set if operation succeeded else returns original
     *         gain value.
     */
    public float setDB(float dB) {
        // Nothing reaches native unless the player is Prefetched or Started; the current instance
        // gain is returned instead.
        if (!this.isPlayerActive()) {
            return getDB();
        }

        // The requested gain is relative to the overall gain. For example, -3 with an overall -2
        // sends -5. A sum above 0, the maximum, is rejected.
        final float gainToSet = dB + getOverallDb();
        if (gainToSet > 0f) {
            // Log a warning message
            Log.debug(ENTNAME, "Primary/Secondary AudioGainControlImpl.setDB(): gain > 0");
            return getDB();
        }

        // Registered before the native call so that the confirming gainDBChange event is delivered
        // here.
        nativeGainListenerManager.addListener(this);

        synchronized (eventLock) {
            long gainChangedEventWaitTime = getGainChangedEventWaitTime();
        	// Cleared under the lock before the native call, so an earlier event cannot count as
        	// confirmation.
        	gainChangedReceived = false;

            // A nonzero native result returns the unchanged instance gain without waiting.
            if (nativeSetGainDB(getStreamType(), gainToSet) != 0) {
                return getDB();
            }
            long t1 = System.currentTimeMillis();
            // Waits until the instance gain, which is updated by gainDBChange, plus the offset
            // matches the requested value, or until the wait time runs out. An interrupt only logs
            // and loops again.
            while (gainChangedEventWaitTime > 0 ) {
                try {
                    Log.debug(ENTNAME, " setDB(): waiting for gain change event, dB=" + dB
                            + ", gainToSet=" + gainToSet
                            + ", eventLock=" + eventLock);
                    if ( ! gainChangedReceived) {
                        eventLock.wait(gainChangedEventWaitTime);
                    }
                } catch (InterruptedException ex) {
                    Log.debug(this.getClass().toString(), ex, "Thread waiting for GainChangedNativeEvent interrupted.");
                }
                Log.debug(ENTNAME, " setDB(): checking change event, getDB=" + getDB()
                        + ", gainToSet=" + gainToSet + ", overallDb=" + getOverallDb() );
                // Compared within 0.001 dB because the value makes a float round trip through
                // native.
                if (Math.abs(getDB() + getOverallDb() - gainToSet) < 0.001f) {
                    gainChangedEventWaitTime = 0;
                } else {
                	final long t2 = System.currentTimeMillis();
                	gainChangedEventWaitTime -= t2 - t1;
                	t1 = t2;
                }
            }
        }
        Log.info(ENTNAME, " Gain set to the value of " + getDB() + "db" );
        // If no confirming event arrived in time, this is still the previous gain.
        return getDB();
    } /* setDB(float dB) */

    /**
     * Adds a gain control listener to this gain control.
     * While the object is registered as listener with the native listener manager
     * it listens for native events.
     * At the same time the Xlet's listener is registered with an internal listener manager.
     * This listener manager is ultimately responsible for transmitting the javax.media.GainChangedEvent's
     * to the Xlet.
     */
    public void addGainChangeListener(GainChangeListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.addListener(listener);
            // The native listeners are attached whenever an xlet listener is added.
            nativeGainListenerManager.addListener(this);
            nativeMuteListenerManager.addListener(this);
        }
    } /* addGainChangeListener(GainChangeListener listener) */

    /**
     * Removes a gain control listener from this gain control.
     */
    public void removeGainChangeListener(GainChangeListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(listener);
            // The native listeners are detached only once the last xlet listener is gone.
            if ( ! xletListenerManager.hasListeners()) {
                nativeGainListenerManager.removeListener(this);
                nativeMuteListenerManager.removeListener(this);
            }
        }
    } /* removeGainChangeListener(GainChangeListener listener) */

    /**
     * Sets the mute. Not the gain value is changed but a mute value is set.
     */
    public void setMute(boolean mute) {
        Log.debug(ENTNAME, " Entering setMute()");
        if (!this.isPlayerActive()) {
            return;
        }
        // Repeating the current value is a no-op. The instance flag changes only after the native
        // call succeeds.
        if(getMute() == mute)
        {
            return;
        }

        if (nativeSetMute(getStreamType(), mute) != 0) {
            Log.error(ENTNAME, "Native failed to set mute value");
            return;
        }
        setMuteInstance(mute);

        Log.info(ENTNAME, " Mute value set to " + mute);
    } /* setMute(boolean mute */

    /**
     * This method dispatches the calling to the xletsListener.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        super.transmitEvent(listener, event);
    }

    /**
     * Gain change on the overall gain.
     *
     * @param evt the evt
     */
    public void gainChange(GainChangeEvent evt) {
    	// Only changes coming from the overall gain control matter, whether they arrive through
    	// its proxy or directly. All other sources are ignored.
    	if (evt.getSourceGainControl() instanceof Proxy) {
        	final ControlProxy cp = (ControlProxy)Proxy.getInvocationHandler(evt.getSourceGainControl());
    		if (!(cp.getControl() instanceof OverallGainControl)) {
    			return;
    		}
    	}
    	else if (!(evt.getSourceGainControl() instanceof OverallGainControlImpl)) {
			return;
		}
        // Reapplies mute, and resends the current relative gain so that native receives it
        // combined with the current offset.
        setMute(evt.getMute());
        setDB(getDB());
    } /* gainChange(GainChangeEvent evt) */

    /**
     * Gain db change.
     *
     * @param evt the evt
     */
    public void gainDBChange(GainDBChangeNativeEvent evt) {
        // Native reports the absolute gain, which is stored relative to the offset. For example,
        // -5 with an offset of -2 is stored as -3.
        setGainDbInstance(evt.getDb() - getOverallDb());

        synchronized (eventLock) {
            Log.debug(ENTNAME, " transmitEvent(): notifying all on eventLock, eventLock=" + eventLock
                    + ", this=" + this.getClass().getName() );
            // Set before notifyAll so a waiter in setDB sees the confirmation even if it wakes
            // late.
            gainChangedReceived = true;
            eventLock.notifyAll();
        }

        // Dispatched after eventLock is released, so xlet listeners do not run while holding it.
        xletListenerManager.dispatchEvent(new GainChangeEvent(this, getMute(), getDB(), this.getLevel()));
    } /* gainDBChange(GainDBChangeNativeEvent evt) */

    /**
     * Mute change.
     *
     * @param evt the evt
     */
    public void muteChange(MuteChangeNativeEvent evt) {
        setMuteInstance(evt.getMute());
        xletListenerManager.dispatchEvent(new GainChangeEvent(this, getMute(), getDB(), this.getLevel()));
    } /* muteChange(MuteChangeNativeEvent evt) */

    /**
     * This method reacts to the TransitionEvent, of the Handler, by forwarding
     * mute and gain change events from native code. (Only when a player
     * instance actually exists.)
     */
    public void controllerUpdate(ControllerEvent evt) {

        // Only state transitions change native registration. Other controller events are ignored.
        if (evt instanceof TransitionEvent) {
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    nativeGainListenerManager.addListener(this);
                    nativeMuteListenerManager.addListener(this);
                } else {
                    // Removal happens only when the manager has listeners at all.
                    if (nativeGainListenerManager.hasListeners()) {
                        nativeGainListenerManager.removeListener(this);
                    }
                    if (nativeMuteListenerManager.hasListeners()) {
                        nativeMuteListenerManager.removeListener(this);
                    }
                }
            }
        }
    } /* controllerUpdate(ControllerEvent evt) */

    /**
     * Destroy.
     */
    public void destroy() {
        // The manager fields are null after this, so the instance must not be used after destroy.
        synchronized (listenerLock) {
            (getController()).removeInternalControllerListener(this);
            xletListenerManager.removeListeners();
            xletListenerManager = null;
            nativeGainListenerManager.removeListener(this);
            nativeGainListenerManager = null;
            nativeMuteListenerManager.removeListener(this);
            nativeMuteListenerManager = null;
            if (overall != null) {
            	try {
                    ((OverallGainControlImpl)((ControlProxy)Proxy.getInvocationHandler(overall)).getControl()).removeInternalGainChangeListener(this);
            	}
            	catch (ClassCastException cce) {
            		Log.error(ENTNAME, "could not get hold of correct instance of the overallgaincontrol");
            	}
            }
        }
    } /* destroy() */

    /**
     * Gets the stream type.
     *
     * @return the stream type
     */
    abstract protected int getStreamType();

    native int nativeSetGainDB(int streamtype, float gain);

    native float nativeGetGainDB(int streamtype);

    native int nativeSetMute(int streamtype, boolean mute);

    native boolean nativeGetMute(int streamtype);

} /* class GainControlAuxiliaryImpl */
