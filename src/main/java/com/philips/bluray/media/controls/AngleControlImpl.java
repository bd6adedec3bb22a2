package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.InvalidAngleException;
import org.bluray.system.RegisterAccess;

/**
 * Receives native angle events on the shared manager and forwards them as AngleChangeEvent, first
 * to internal listeners and then to xlet listeners.
 */
public class AngleControlImpl extends GenericControl implements AngleControl,
        AngleChangeNativeEventListener, ListenerAdapter, ControllerListener {
    private static final int DEFAULT_ANGLE = 1;
    private static final int MAX_ANGLE = 9;
    private ListenerManager xletListenerManager = null;
    private ListenerManager nativeListenerManager = null;
    private ListenerManager internalListenerManager = null;
    private final Object listenerLock = new Object();
    private final String ENTNAME = getClass().getName();

    /**
     * A rate within 0.0001 of 1.0 counts as normal play; for example, 1.00005 passes, while 0.0
     * (paused) and 2.0 do not.
     */
    private static final double OFFSET = 0.0001; // Margin to compare the rate of play

    /**
     * @param handler the handler to use
     */
    public AngleControlImpl(Handler handler) {
        super(handler);

        // This manager is shared with every other AngleControlImpl, so only this instance may be
        // added to or removed from it here.
        nativeListenerManager = AngleChangeListenerManagerFactory.getInstance().getListenerManager();

        internalListenerManager = new PlainListenerManager(this);
        xletListenerManager = new CleanListenerManager(this);

        // Transition events from the player decide whether this control stays subscribed to native
        // angle events.
        handler.addInternalControllerListener(this);
    }

    public void addAngleChangeListener(AngleChangeListener listener) {
        // The xlet listener and the native subscription change under one lock, so a concurrent
        // removal cannot detach native events while a listener is still registered.
        synchronized (listenerLock) {
            xletListenerManager.addListener(listener);
            nativeListenerManager.addListener(this);
        }
    }

    public void removeAngleChangeListener(AngleChangeListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(listener);
            // Native events are dropped only when no xlet listener remains; internal listeners
            // alone do not keep the subscription.
            if (!xletListenerManager.hasListeners()) {
                nativeListenerManager.removeListener(this);
            }
        }
    }

    /**
     * Add the specified angle change listener to the list of registered listeners.
     * @param listener the listener object to add
     */
    public void addInternalAngleChangeListener(AngleChangeListener listener) {
        // The null check makes this a no-op after destroy.
        if (internalListenerManager != null) {
            internalListenerManager.addListener(listener);
        }
    }

    /**
     * Remove the specified angle change listener to the list of registered listeners.
     * @param listener the listener object to remove
     */
    public void removeInternalAngleChangeListener(AngleChangeListener listener) {
        if (internalListenerManager != null) {
            internalListenerManager.removeListener(listener);
        }
    }

    /**
     * Returns the number of available angles.
     * @return the number of available angles.
     */
    public int getAvailableAngles() {
        return nativeGetNumberOfAvailableAngles();
    }

    /**
     * Returns the angle number that is now being selected.
     * @return the angle number that is now being selected.
     */
    public int getCurrentAngle() {
        // The current angle is read from player status register 3, not from native state.
        return RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_ANGLE_NR);
    }

    /**
     * Selects next angle.
     * @param angleNumber the angle number to next be selected
     * @exception InvalidAngleException if angleNumber < 1 or if angleNumber > 9
     */
    public void selectAngle(int angleNumber) throws InvalidAngleException {
        // Only the range 1..9 is checked here; angles beyond getAvailableAngles are passed to
        // native unchanged.
        if (angleNumber <= 0 || angleNumber > MAX_ANGLE) {
            throw new InvalidAngleException(
                    "Angle number can not be 0 or less, or higher than " + MAX_ANGLE);
        }
        nativeSelectAngle(angleNumber);
        Log.info(ENTNAME, new StringBuffer().append("New angle selected : ").append(angleNumber).toString());
    }

    /**
     * Selects the default angle.
     * <p>
     * <code>selectDefaultAngle</code> is an alias of <code>selectAngle(1)</code>.
     * </p>
     */
    public void selectDefaultAngle() {
        // DEFAULT_ANGLE (1) is in range, so the exception cannot be thrown.
        try {
            selectAngle(DEFAULT_ANGLE);
        } catch (InvalidAngleException iae) {
            // Never happens: DEFAULT_ANGLE is a valid angle
        }
    }

    native void nativeSelectAngle(int angleNumber) throws InvalidAngleException;

    native int nativeGetNumberOfAvailableAngles();

    //-------------------------------------------- ListenerAdapter
    public void transmitEvent(EventListener listener, EventObject event) {
        // Casts unconditionally; only AngleChangeListener instances may be registered with the
        // internal and xlet managers.
        AngleChangeListener angleChangeListener = (AngleChangeListener) listener;
        AngleChangeEvent angleChangeEvent = (AngleChangeEvent) event;
        angleChangeListener.angleChange(angleChangeEvent);
    }

    //-------------------------------------------- AngleChangeNativeEventListener
    public void angleChange(AngleChangeNativeEvent aEvent) {
        // Early return if not playing at normal rate
        if (Math.abs(getController().getRate() - (float) 1.0) > OFFSET) {
            // Angle changes during trick play or pause are discarded entirely, not queued.
            return;
        }
        AngleChangeEvent anEvent = new AngleChangeEvent(this, aEvent.getAngle());
        // Internal listeners are told before xlet listeners.
        internalListenerManager.dispatchEvent(anEvent);
        xletListenerManager.dispatchEvent(anEvent);
    }

    public void controllerUpdate(ControllerEvent event) {
        // While the player is active the native subscription is ensured; otherwise it is dropped,
        // whether or not xlet listeners exist.
        if (event instanceof TransitionEvent) {
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    nativeListenerManager.addListener(this);
                } else {
                    if (nativeListenerManager.hasListeners()) {
                        nativeListenerManager.removeListener(this);
                    }
                }
            }
        }
    }

    public void destroy() {
        synchronized (listenerLock) {
            // Detaching from the controller first stops a later transition event from
            // re-subscribing this control to native events.
            getController().removeInternalControllerListener(this);
            internalListenerManager.removeListeners();
            xletListenerManager.removeListeners();
            nativeListenerManager.removeListener(this);
            // After this point only the internal add and remove methods stay safe to call.
            internalListenerManager = null;
            xletListenerManager = null;
            nativeListenerManager = null;
        }
    }

}
