package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.awt.Rectangle;
import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;

import org.dvb.media.ActiveFormatDescriptionChangedEvent;
import org.dvb.media.AspectRatioChangedEvent;
import org.dvb.media.DFCChangedEvent;
import org.dvb.media.VideoFormatControl;
import org.dvb.media.VideoFormatEvent;
import org.dvb.media.VideoFormatListener;
import org.dvb.media.VideoTransformation;
import org.dvb.media.VideoTransformationPlatform;
import org.havi.ui.HScreenPoint;

/**
 * Implements the org.dvb.media.VideoFormatControl interface which extends the Control interface.
 * The class relies on events passed from native to provide notification changes
 * to the video format including aspect ratio and active format.
 * It aggregates the FormatConversionChangeListenerManager to listen for DFC changed events
 * from the native player. It aggregates the AspectRatioChangedListenerManager to listen for Aspect Ratio
 * changed events from the native player. Finally, it aggregates the ActiveFormatChangeListenerManager
 * to listen for Active Format Description changed events from the native player.
 */
public class VideoFormatControlImpl
    extends GenericControl
    implements VideoFormatControl, ListenerAdapter, ActiveFormatChangedNativeEventListener,
    AspectRatioChangedNativeEventListener, FormatConversionChangedNativeEventListener,
    ControllerListener {
    /**
     * The listener manager for the native format conversion change events.
     */
    private ListenerManager formatConversionNativeListenerManager = null;

    /**
     * The listener manager for the native aspect ratio change events.
     */
    private ListenerManager aspectRatioNativeListenerManager = null;

    /**
     * The listener manager for the native active format change events.
     */
    private ListenerManager activeFormatNativeListenerManager = null;

    /**
     * The listener manager for the video format events as received by the xlet.
     */
    private ListenerManager xletListenerManager = null;

    /**
     * A lock object used to control access and listener management to this object.
     */
    private final Object listenerLock = new Object ();

    /**
     * The class name of this instance - used for logging purposes.
     */
    private final String ENTNAME = this.getClass ().getName ();

    /**
     * Create an instance of the VideoFormatControlImpl class.
     *
     * @param mediaController the player that hosts this control
     */
    public VideoFormatControlImpl (com.philips.bluray.media.support.player.Handler mediaController) {
        // Each native manager comes from a factory and is shared by all controls that use it.
        super (mediaController);
        this.formatConversionNativeListenerManager =
            FormatConversionChangedListenerManagerFactory.getInstance ().getListenerManager ();
        this.aspectRatioNativeListenerManager =
            AspectRatioChangedListenerManagerFactory.getInstance ().getListenerManager ();
        this.activeFormatNativeListenerManager =
            ActiveFormatChangedListenerManagerFactory.getInstance ().getListenerManager ();

        // This control is the adapter, so each xlet dispatch goes through transmitEvent below.
        this.xletListenerManager = new CleanListenerManager (this);
        // Player transitions are watched so native listening can follow the player state.
        mediaController.addInternalControllerListener (this);
    }

    /* (non-Javadoc)
     * @see org.dvb.media.VideoFormatControl#getAspectRatio()
     */
    public int getAspectRatio () {
        return nativeGetAspectRatio ();
    }

    /**
     * /* (non-Javadoc)
     *
     * @see org.dvb.media.VideoFormatControl#getActiveFormatDefinition()
     */
    public int getActiveFormatDefinition () {
        return nativeGetActiveFormatDefinition ();
    }

    /* (non-Javadoc)
     * @see org.dvb.media.VideoFormatControl#getDecoderFormatConversion()
     */
    public int getDecoderFormatConversion () {
        return nativeGetDecoderFormatConversion ();
    }

    /* (non-Javadoc)
     * @see org.dvb.media.VideoFormatControl#getVideoTransformation(int)
     */
    public VideoTransformation getVideoTransformation (int index) {
        float scale = 0;
        int[] resolution = new int[2];
        // The status is not checked; resolution[0] gets the width and resolution[1] the height,
        // and both stay 0 if nothing is written.
        nativeGetOutputResolution (resolution);
        VideoTransformation transform = new VideoTransformation ();
        new VideoTransformationPlatform ();
        switch (index) {
            // Index -1, index 0 and unknown indices all give null.
            case DFC_PROCESSING_UNKNOWN:
                transform = null;
                break;
            case DFC_PROCESSING_NONE:
                transform = null;
                break;
            case DFC_PROCESSING_FULL:
                // The whole output resolution is visible, unscaled, at the origin.
                transform.setClipRegion (new Rectangle (resolution[0], resolution[1]));
                transform.setScalingFactors (1, 1);
                transform.setVideoPosition (new HScreenPoint (0, 0));
                break;
            case DFC_PROCESSING_LB_16_9:
                // Centering the picture and scaling in y-direction.
                scale = (3 * resolution[1]) / 4;
                transform.setClipRegion (new Rectangle (resolution[0], resolution[1]));
                transform.setScalingFactors (1, scale / resolution[1]);
                transform.setVideoPosition (new HScreenPoint (0, ((resolution[1] - scale) / 2)));
                break;
            case DFC_PROCESSING_LB_14_9:
                // For a height of 1080: 6480 / 7 truncates to 925, factor about 0.856, y offset
                // 77.5.
                scale = ((6 * resolution[1]) / 7);
                transform.setClipRegion (new Rectangle (resolution[0], resolution[1]));
                transform.setScalingFactors (1, scale / resolution[1]);
                transform.setVideoPosition (new HScreenPoint (0, ((resolution[1] - scale) / 2)));
                break;
            case DFC_PROCESSING_CCO:
                // Clipping the centre part of the width and stretching it horizontally.
                int width = (3 * resolution[0]) / 4;
                transform.setClipRegion (new Rectangle ((resolution[0] - width) / 2, 0, width, resolution[1]));
                transform.setScalingFactors ((float) resolution[0] / width, 1);
                transform.setVideoPosition (new HScreenPoint (0, 0));
                break;
            case DFC_PROCESSING_PAN_SCAN:
                // Pan and scan is left to the platform transformation instead of a fixed clip and
                // scale.
                VideoTransformationPlatform panAndScan = new VideoTransformationPlatform ();
                panAndScan.setPanAndScan ();
                transform = panAndScan;
                break;
            case DFC_PROCESSING_LB_2_21_1_ON_4_3:
                // For a height of 1080: 432000 / 663 truncates to 651, factor about 0.603, y
                // offset 214.5.
                scale = (400 * resolution[1]) / 663;
                transform.setClipRegion (new Rectangle (resolution[0], resolution[1]));
                transform.setScalingFactors (1, scale / resolution[1]);
                transform.setVideoPosition (new HScreenPoint (0, ((resolution[1] - scale) / 2)));
                break;
            case DFC_PROCESSING_LB_2_21_1_ON_16_9:
                // For a height of 1080: 1728000 / 1989 truncates to 868, factor about 0.804, y
                // offset 106.
                scale = (1600 * resolution[1]) / 1989;
                transform.setClipRegion (new Rectangle (resolution[0], resolution[1]));
                transform.setScalingFactors (1, scale / resolution[1]);
                transform.setVideoPosition (new HScreenPoint (0, ((resolution[1] - scale) / 2)));
                break;
            case DFC_PLATFORM:
                VideoTransformationPlatform platformManaged = new VideoTransformationPlatform ();
                // The platform manages this transformation; no clip or scaling is set here.
                platformManaged.setPlatformManaged ();
                transform = platformManaged;
                break;
            case DFC_PROCESSING_16_9_ZOOM:
                // Clipping the centre part of the height and stretching it vertically.
                scale = (3 * resolution[1]) / 4;
                float offset = (resolution[1] - scale) / 2;
                // Rectangle takes ints, so the offset and height are truncated. 135.0 stays 135,
                // while 77.5 would become 77.
                transform.setClipRegion (new Rectangle (0, trunc (offset), resolution[0], trunc (scale)));
                transform.setScalingFactors (1, resolution[1] / scale);
                transform.setVideoPosition (new HScreenPoint (0, 0));
                break;
            default:
                transform = null;
        }
        return transform;
    }

    /**
     * /* (non-Javadoc)
     *
     * @see org.dvb.media.VideoFormatControl#getDisplayAspectRatio()
     */
    public int getDisplayAspectRatio () {
        return nativeGetDisplayAspectRatio ();
    }

    /* (non-Javadoc)
     * @see org.dvb.media.VideoFormatControl#isPlatform()
     */
    public boolean isPlatform () {
        return nativeIsDecoderFormatConversionPlatformManaged ();
    }

    /* (non-Javadoc)
     * @see org.dvb.media.VideoFormatControl#addVideoFormatListener(org.dvb.media.VideoFormatListener)
     */
    public void addVideoFormatListener (VideoFormatListener formatListener) {
        // Xlet and native registrations change together under this lock, so controllerUpdate and
        // destroy never see them half updated.
        synchronized (this.listenerLock) {
            this.xletListenerManager.addListener (formatListener);
            this.formatConversionNativeListenerManager.addListener (this);
            this.aspectRatioNativeListenerManager.addListener (this);
            this.activeFormatNativeListenerManager.addListener (this);
        }
    }

    /**
     * /* (non-Javadoc)
     *
     * @see org.dvb.media.VideoFormatControl#removeVideoFormatListener(org.dvb.media.VideoFormatListener)
     */
    public void removeVideoFormatListener (VideoFormatListener formatListener) {
        synchronized (this.listenerLock) {
            this.xletListenerManager.removeListener (formatListener);
            // Native listening is dropped only once the last xlet listener has gone.
            if (!this.xletListenerManager.hasListeners ()) {
                this.formatConversionNativeListenerManager.removeListener (this);
                this.aspectRatioNativeListenerManager.removeListener (this);
                this.activeFormatNativeListenerManager.removeListener (this);
            }
        }
    }

    /**
     * /* (non-Javadoc)
     *
     * @see com.philips.util.listener.ListenerAdapter#transmitEvent(java.util.EventListener, java.util.EventObject)
     */
    public void transmitEvent (EventListener listener, EventObject event) {
        // Events that are not VideoFormatEvents are dropped without notice.
        if (event instanceof VideoFormatEvent) {
            ((VideoFormatListener) listener).receiveVideoFormatEvent ((VideoFormatEvent) event);
        }
    }

    /**
     * /* (non-Javadoc)
     *
     * @see com.philips.bluray.media.controls.ActiveFormatChangedNativeEventListener#activeFormatChanged
     * (com.philips.bluray.media.controls.ActiveFormatChangedNativeEvent)
     */
    public void activeFormatChanged (ActiveFormatChangedNativeEvent event) {
        // The native value is passed on as-is in the event for the xlet.
        this.xletListenerManager.dispatchEvent
            (new ActiveFormatDescriptionChangedEvent (this, event.getActiveFormat ()));
    }

    /**
     * /* (non-Javadoc)
     *
     * @see com.philips.bluray.media.controls.FormatConversionChangedNativeEventListener#formatConversionChanged
     * (com.philips.bluray.media.controls.FormatConversionChangedNativeEvent)
     */
    public void formatConversionChanged (FormatConversionChangedNativeEvent event) {
        this.xletListenerManager.dispatchEvent (new DFCChangedEvent (this, event.getFormatConversion ()));
    }

    /* (non-Javadoc)
     * @see com.philips.bluray.media.controls.AspectRatioChangedNativeEventListener#aspectRatioChanged
     * (com.philips.bluray.media.controls.AspectRatioChangedNativeEvent)
     */
    public void aspectRatioChanged (AspectRatioChangedNativeEvent event) {
        this.xletListenerManager.dispatchEvent (new AspectRatioChangedEvent (this, event.getAspectRatio ()));
    }

    /**
     * {@inheritDoc}
     * Toggle the event listener based on the player state.
     */
    public void controllerUpdate (ControllerEvent controllerEvent) {
        // Only transitions toggle native listening; other controller events are ignored.
        if (controllerEvent instanceof TransitionEvent) {
            synchronized (this.listenerLock) {
                if (this.isPlayerActive ()) {
                    this.formatConversionNativeListenerManager.addListener (this);
                    this.aspectRatioNativeListenerManager.addListener (this);
                    this.activeFormatNativeListenerManager.addListener (this);
                }
                else {
                    if (this.formatConversionNativeListenerManager.hasListeners ()) {
                        this.formatConversionNativeListenerManager.removeListener (this);
                    }
                    if (this.aspectRatioNativeListenerManager.hasListeners ()) {
                        this.aspectRatioNativeListenerManager.removeListener (this);
                    }
                    if (this.activeFormatNativeListenerManager.hasListeners ()) {
                        this.activeFormatNativeListenerManager.removeListener (this);
                    }
                }
            }
        }
    }

    /**
     * /* (non-Javadoc)
     *
     * @see com.philips.bluray.media.support.player.ControlSupport#destroy()
     */
    public void destroy () {
        synchronized (this.listenerLock) {
            // The controller listener goes first, so no later transition can re-attach native
            // listeners. After this the fields are null and the control must not be used.
            this.getController ().removeInternalControllerListener (this);
            this.xletListenerManager.removeListeners ();
            this.formatConversionNativeListenerManager.removeListener (this);
            this.aspectRatioNativeListenerManager.removeListener (this);
            this.activeFormatNativeListenerManager.removeListener (this);

            this.xletListenerManager = null;
            this.formatConversionNativeListenerManager = null;
            this.aspectRatioNativeListenerManager = null;
            this.activeFormatNativeListenerManager = null;
        }
    }

    /**
     * Gets the current Aspect Ratio code.
     *
     * @return the aspect ratio code
     */
    protected native int nativeGetAspectRatio ();

    /**
     * Gets the current Active Format Description code.
     *
     * @return the active format description code
     */
    protected native int nativeGetActiveFormatDefinition ();

    /**
     * Gets the current Decoder Format Conversion code.
     *
     * @return the decoder format conversion code
     */
    protected native int nativeGetDecoderFormatConversion ();

    /**
     * Gets the output resolution of the video.
     *
     * @param resolution array receiving the output width and height
     * @return the native status
     */
    protected native int nativeGetOutputResolution (int[] resolution);

    /**
     * Gets the current Display Aspect Ratio code.
     *
     * @return the display aspect ratio code
     */
    protected native int nativeGetDisplayAspectRatio ();


    /**
     * Gets whether or not the video format conversion is platform managed.
     *
     * @return true if the decoder format conversion is platform managed
     */
    protected native boolean nativeIsDecoderFormatConversionPlatformManaged ();

    /**
     * Truncates a floating point number and return it as an integer.
     * @param f the floating point number
     * @return the integer, or 0 if it is out of integer bounds
     */
    private int trunc (float f) {
        // NaN fails both comparisons, so it is logged and becomes 0. In-range values are truncated
        // toward zero, so -1.5 becomes -1.
        if (f >= Integer.MIN_VALUE && f <= Integer.MAX_VALUE) {
            return (int) f;
        }
        Log.error (this.ENTNAME, "" + f + " out of integer bounds");
        return 0;
    }
}
