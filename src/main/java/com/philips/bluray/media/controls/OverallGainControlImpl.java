package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

import org.bluray.media.OverallGainControl;

/**
 * OverallGainControl implementation with just a minimum threshold.
 */
public class OverallGainControlImpl extends GainControlImpl implements OverallGainControl,
        ListenerAdapter, EventListener {

    private final String ENTNAME = getClass().getName();

    /** Listener info. */
    private static ListenerManager xletListenerManager = null;

    private static ListenerManager internalListenerManager = null;

    private static final Object listenerManagerLock = new Object();

    private GainControl controllingProxy = null;

    /**
     * Constructor for OverallGainControlImpl.
     * 
     * @param c the player handler
     */
    public OverallGainControlImpl(Handler c) {
        super(c);

        // Native fills this array, but only element 0, the minimum, is read.
        float[] thres = new float[2];

        /* Get minimum value. */
        int res = nativeGetGainDBTreshold(thres);
        // On a nonzero result the minimum threshold is left unset and only an error is logged.
        if (res == 0) {
            setDBMinTreshold(thres[0]);
        } else {
            Log.error(ENTNAME, "Native failed to get primary gain threshold values");
        }

        // Every instance starts unmuted at 0 dB, without firing an event.
        setOverallMute(false);
        setOverallDb(0.0f);

        // Both managers are static and shared by all instances. They are created once, and the
        // first instance built becomes their adapter.
        synchronized (listenerManagerLock) {
            if (internalListenerManager == null) {
                internalListenerManager = new PlainListenerManager(this);
            }

            if (xletListenerManager == null) {
                xletListenerManager = new CleanListenerManager(this);
            }
        }
    }

    /**
     * Get the mute state of the audio.
     * 
     * @return The mute state of the audio.
     */
    public boolean getMute() {
        return getOverallMute();
    }

    /**
     * Get gain value in dB (Decibel).
     * 
     * @return The gain value in dB (Decibel).
     */
    public float getDB() {
        return this.getOverallDb();
    }

    /**
     * Get the logical gain value, which is in range 0.0 - 1.0.
     * 
     * @return The logical gain value, which is in range 0.0 - 1.0.
     * @see org.davic.media.AbstractGainControl#getLevel()
     */
    public float getLevel() {
        return transformDbToLevel(this.getOverallDb());
    }

    /**
     * Set the gain value.
     * 
     * @param db The gain value in dB (Decibel).
     * @return The exact gain value set by the player.
     */
    public float setDB(float db) {
        // A change under 0.0001 dB counts as none. No event is sent, and the requested value is
        // returned.
        if (Math.abs(db - this.getOverallDb()) < 0.0001) {
            return db;
        }

        this.setOverallDb(db);
        overallGainChangedEvent();
        // Returns the stored value, not the argument.
        return this.getOverallDb();
    }

    /**
     * Set the gain value.
     * 
     * @param value The gain value will be set, range is 0.0 - 1.0.
     * @return Exact gain value set by player, range is 0.0 - 1.0.
     */
    public float setLevel(float value) {
        // Converts the level to dB, sets it, and converts the stored dB back to a level.
        return transformDbToLevel(setDB(transformLevelToDb(value)));
    }

    /**
     * Adds the specified GainChangeListener to receive GainChangeEvents. GainChangeEvents are fired
     * when a new gain value is set.
     * 
     * @param listener an GainChangeListener object.
     */
    public void addGainChangeListener(GainChangeListener listener) {
        xletListenerManager.addListener(listener);
    }

    /**
     * Removes the specified GainChangeListener.
     * 
     * @param listener The listener to be removed.
     */
    public void removeGainChangeListener(GainChangeListener listener) {
        Log.debug(ENTNAME, "OverallGainControlImpl.removeGainChangeListener(): listener=" + listener);
        xletListenerManager.removeListener(listener);
    }

    /**
     * Add listener which is inaccessible to xlets, used internally.
     * 
     * @param listener GainChangeListener to add
     */
    public void addInternalGainChangeListener(GainChangeListener listener) {
        // Non-null once any instance has been constructed.
        if (internalListenerManager != null) {
            internalListenerManager.addListener(listener);
        }
    }

    /**
     * Remove listener which is inaccessible to xlets, used internally.
     * 
     * @param listener GainChangeListener to remove
     */
    public void removeInternalGainChangeListener(GainChangeListener listener) {
        if (internalListenerManager != null) {
            internalListenerManager.removeListener(listener);
        }
    }

    /**
     * Set the mute state of the audio. Note that the operation has no effect if the current mute
     * state is the same as the mute state. If the mute state changes the GainChangeEvent is sent to
     * GainChangeListeners.
     * 
     * @param mute The new mute state
     */
    public void setMute(boolean mute) {
        // An unchanged state sends no event.
        if (mute == getOverallMute()) {
            return;
        }

        this.setOverallMute(mute);
        overallGainChangedEvent();
    }

    private void overallGainChangedEvent() {
        // Looked up once on the first change and reused. The event source is the control that the
        // controller returns for that name.
        if (controllingProxy == null) {
            controllingProxy = (GainControl) this.getController()
                    .getControl("org.bluray.media.OverallGainControl");
        }

        GainChangeEvent changeEvent = new GainChangeEvent(controllingProxy, getOverallMute(),
                getOverallDb(), transformDbToLevel(this.getOverallDb()));

        Log.debug(ENTNAME, "OverallGainControlImpl.overallGainChangedEvent(): event=" + changeEvent);

        // Internal listeners are notified before xlet listeners.
        internalListenerManager.dispatchEvent(changeEvent);
        xletListenerManager.dispatchEvent(changeEvent);
    }

}
