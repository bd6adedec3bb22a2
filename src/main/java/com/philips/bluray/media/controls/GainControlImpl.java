package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaProperties;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

/**
 * The Class GainControlImpl. Defines the interface for manipulating the gain in the
 * media stream. It also allows a listener registered with this class to
 * monitor gain and mute changes. The relationship between the gain in decibels
 * and the 'level' microphone input for media stream is undefined. The level and
 * decibel attribute provide different interfaces for setting/getting the same
 * value. In some implementations, the decibel attribute must be defined to its
 * minimum value prior to the media stream being processed to achieve mute
 * functionality. In other implementations, where the gain is not defined in
 * units of decibels, the mute function is likely to set the value to some other
 * value.
 *
 */
public abstract class GainControlImpl extends GenericControl implements GainControl {

    /** The gain in dB. */
    private float gainDb = 0f;

    /** The is muted or not. */
    private boolean muted = false;

    /** The overall gain in dB, added to each instance's gain. */
    private static float overallDb;

    /** The overall mute. */
    private static boolean overallMute;

    /** DB maximum. */
    private static final float DBmax = 0f;

    /** DB minimum. */
    private static float DBmin = -10f;

    /** The wait time to receive GainChangedNativeEvent. */
    private static final int EVENT_WAIT_TIME =
        MediaProperties.getIntProperty("gainControl_EVENT_WAIT_TIME");

    /** The Constant OFFSET. */
    static final double OFFSET = 0.0001;

    /**
     * Instantiates a new gain control.
     *
     * @param controller the controller
     */
    protected GainControlImpl(Handler controller) {
        super(controller);
    }

    /**
     * Gets this instances GainChangeListener mute status.
     *
     * @return mute : True if the audio signal has been muted otherwise false;
     *         This is just the current instance mute value and may differ from
     *         the actual hardcodeed mute value.
     */
    public boolean getMute() {
        // The instance flag only; native is not queried.
        return muted;
    } /* getMute() */

    /**
     * Gets this instances GainChangeListener decibel property.
     *
     * @return gain : Value indicating the current decibel property of the GainChangeEvent.
     */
    public float getDB() {
        return gainDb;
    } /* getDB() */

    /**
     * Gets this instances GainChangeListener level.
     * The level is the Decibel property normalized to a 0..1 range so the minLevel is 0 and maxLevel is 1 fixed.
     *
     * @return level  : Value in the range 0..1 indicating the current level of the GainChangeEvent.
     */
    public float getLevel() {
        return transformDbToLevel(gainDb);
    } /* getLevel() */

    /**
     * Sets the gain level.
     *
     * @param level
     *            Level to set, in the range 0..1.
     *
     * @return Level which is set if operation succeeded, -1 if the level is
     *         out of range.
     */
    public float setLevel(float level) {
        // Out-of-range input returns -1 and leaves the gain unchanged.
        if (level < 0 || level > 1 ) {
            return -1f;
        }
        // With DBmin -10, a level of 0.5 requests -5 dB. If setDB keeps the old gain, the returned
        // level is the old level.
        return transformDbToLevel(setDB(transformLevelToDb(level)));
    } /* setLevel(float level) */

    /**
     * Sets the gain in decibel.
     * Subclasses have to overwrite this method because of the very different requirements
     * regarding how to set what gain levels for global, primary audio and secondary audio.
     * @param gain
     *            Gain to set.
     *
     * @return Gain which is set if operation succeeded else returns original
     *         gain value.
     */
    public abstract float setDB(float gain);

    /**
     * Delivers a gain change event to the listener.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((GainChangeListener) listener).gainChange((GainChangeEvent) event);
    }

    /**
     * Gets the gain change event wait time.
     * This time determines for how long in setDB something should wait for the GainChangedNativeEvent.
     *
     * @return the gain change event wait time in milliseconds.
     */
    protected long getGainChangedEventWaitTime() {
        // Read once from MediaProperties when the class loads. Subclasses may override it.
        return EVENT_WAIT_TIME;
    }

    /**
     * Transform db to GainControl's level.
     *
     * @return level Value in the range 0..1.
     */
    static float transformDbToLevel(float db) {
        // Linear mapping of DBmin to 0 and of 0 dB to 1, clamped to [0, 1]. With DBmin -10, -2.5
        // dB gives 0.75.
        float level = ((db - DBmin) / (DBmax - DBmin));
        if (level < 0) {
            return 0f;
        }
        if (level > 1) {
            return 1f;
        }
        return level;
    }

    /**
     * Transform GainControl's level to db.
     *
     * @param level in the range 0..1.
     *
     * @return db Decibel value for level.
     */
    static float transformLevelToDb(float level) {
        // Inverse mapping without clamping. With DBmin -10, a level of 0.25 gives -7.5 dB.
        return (DBmax - DBmin) * level + DBmin;
    }

    /**
     * Gets the DB maximum treshold as a constant.
     * @return DB maximum
     */
    static float getDBMaxTreshold() {
        return DBmax;
    }

    /**
     * Gets the DB minimum treshold.
     *
     * @return DBmin
     */
    static float getDBMinTreshold() {
        return DBmin;
    }

    /**
     * Sets the dB minimum treshold.
     *
     * @param dBmin the new minimum gain in dB.
     */
    static void setDBMinTreshold(float dBmin) {
        // DBmin is static, so this changes the level mapping for every gain control.
        DBmin = dBmin;
    }


    /**
     * Sets the mute instance.
     *
     * @param mute the new mute instance
     */
    final void setMuteInstance(boolean mute) {
        muted = mute;
    }

    /**
     * Sets the gain db instance.
     *
     * @param gain the new gain in dB
     */
    final void setGainDbInstance(float gain) {
        gainDb = gain;
    }

    /**
     * Sets the overall gain in dB.
     *
     * @param gain the new overall gain in dB
     */
    final static void setOverallDb(float gain) {
        // Static and shared by all instances. It is added to each instance's relative gain before
        // it is sent to native.
        overallDb = gain;
    } /* setOverallDb(float gain) */

    /**
     * Gets the overall gain in dB.
     *
     * @return the overall gain in dB
     */
    static float getOverallDb() {
        return overallDb;
    } /* getOverallDb() */

    /**
     * Sets the overall mute.
     *
     * @param mute the new overall mute
     */
    final static void setOverallMute(boolean mute) {
        // Static and shared by all instances.
        overallMute = mute;
    } /* setOverallMute(boolean mute) */

    /**
     * Gets the overall mute.
     *
     * @return the overall mute
     */
    static boolean getOverallMute() {
        return overallMute;
    } /* getOverallMute() */

    /**
     * Retrieves the min and max gain setting that native code supports.
     *
     * @param minAndMaxGain array in which the min and max gain is put
     * @return int return 0 to indicate success
     */
    native protected int nativeGetGainDBTreshold(float[] minAndMaxGain);
} /* class GainControlImpl */
