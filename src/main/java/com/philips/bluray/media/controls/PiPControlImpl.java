package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.EventListener;
import java.util.EventObject;

import javax.tv.media.AWTVideoSizeControl;

import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.StreamNotAvailableException;
import org.havi.ui.HScreenRectangle;

/**
 * The PiPControlImpl class
 * that represents the PiPControl-interface.
 *
 * @see org.bluray.media.PiPControl
 */
public class PiPControlImpl extends GenericControl
							implements PiPControl,
									   PiPStatusNativeEventListener,
									   ListenerAdapter {
	private ListenerManager xletListenerManager = null;  	
	private ListenerManager nativeListenerManager = null;	
	private final String ENTNAME = this.getClass().getName();
    private final Object listenerLock = new Object();

    /**
     * Last stream number passed to selectStreamNumber other than 254. It stays -1 until then.
     */
    private int lastSelectedStreamNumber = -1;
    public PiPControlImpl(final Handler h) {
        super(h);

        // storing a reference to the native PiP-status event listener-manager;
        // will be shared by all PiPControlImpl instances
        nativeListenerManager = PiPStatusListenerManagerFactory.getInstance().getListenerManager();
        // Uses this control as the adapter, so Xlet events are delivered through transmitEvent.
        xletListenerManager = new CleanListenerManager(this);
    }

    // general API
    public void addPiPStatusListener(PiPStatusListener l) {
        synchronized (listenerLock) {
            // register with the native listener manager on the first Xlet listener
            if (!xletListenerManager.hasListeners()) {
                nativeListenerManager.addListener(this);
            }
            xletListenerManager.addListener(l);
        }
    }

	public int getCurrentStreamNumber() {
		int currentStream = SIUtil.getInstance().getCurrentSecondaryVideoStreamId();
		// 255 maps to -1. 254 maps to the last number this control selected, which is -1 if
		// nothing was selected yet.
		if( currentStream == 255 ) {
			return -1 ;
		}
		if (currentStream == 254) {
			return lastSelectedStreamNumber;
		}
		return currentStream;
    }
	
	public boolean getDisplay() {
		return nativeGetStreamState();
	}

	public boolean getFullScreen() {
		return nativeGetFullScreen();
	}

	public boolean getIsSyncedDuringTrickPlay() {
		return nativeGetIsSyncedDuringTrickPlay();
	}

    public void removePiPStatusListener(PiPStatusListener l) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(l);
            // remove local Xlet PiP-status listeners manager from the native one
            if (!xletListenerManager.hasListeners()) {
                nativeListenerManager.removeListener(this);
            }
        }
    }
    
	public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
		Log.debug(ENTNAME,"selectStreamNumber(" + streamNumber + ")");
		// Both preconditions are checked before nativeSetStream, so no native stream change is
		// attempted when either one fails.
		if (nativeGetKeepResolution()) {
			throw new StreamNotAvailableException("cannot select secondary stream when 'keep resolution' is enabled: " + streamNumber);
		}
		AWTVideoSizeControl control = (AWTVideoSizeControl)getController().getControl("javax.tv.media.AWTVideoSizeControl") ;
		Rectangle defaultSize = control.getDefaultSize().getDestination() ;
		Rectangle size = control.getSize().getDestination() ;
		// Selection is allowed only at the default size, with the destination at the origin. Any
		// scaling or offset throws.
		if( defaultSize.width != size.width || 	defaultSize.height != size.height || size.x != 0 || size.y != 0 ) 	{
			throw new StreamNotAvailableException("cannot select secondary stream when scaling/positioning is performed: " + streamNumber);
		}

		int err = nativeSetStream(streamNumber);
		if (err != 0) {
			// -994 reports an invalid stream. Other non-zero codes are logged and also thrown, so
			// lastSelectedStreamNumber is not updated below.
			if (err == -994) {
				throw new StreamNotAvailableException("invalid stream: " + streamNumber);
			}
			Log.error(ENTNAME,"selectStreamNumber(" + streamNumber + ") failed; errCode=" + err);
			throw new StreamNotAvailableException("cannot select secondary stream: " + streamNumber + "; errCode=" + err);
		}

		// 254 is never remembered, so getCurrentStreamNumber maps 254 to the previous real
		// selection.
		if (streamNumber != 254) {
			lastSelectedStreamNumber = streamNumber;
		}
	}
	
	public void setDisplay(boolean display) {
		nativeSetStreamState(display);
	}
	
	public void setFullScreen(boolean value) {
		nativeSetFullScreen(value);
	}

    // native callback
    public void piPStatusChange(PiPStatusNativeEvent e) {
        // notify Xlet listeners
        xletListenerManager.dispatchEvent(new PiPStatusEvent(e.isPiPAvailable(), this));
    }

	/**
	 * Pixel bounds are normalised by the screen size. For example, (960,540) 960x540 on a
	 * 1920x1080 screen gives (0.5, 0.5, 0.5, 0.5).
	 */
	public HScreenRectangle getActiveVideoArea() {
		Rectangle displayedVideoArea = getDisplayedVideoArea();
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		float x = displayedVideoArea.x;
		float y = displayedVideoArea.y;
		float w = displayedVideoArea.width;
		float h = displayedVideoArea.height;
		float screenX = (float) screensize.width;
		float screenY = (float) screensize.height;
		return new HScreenRectangle(x/screenX, y/screenY, w/screenX, h/screenY);
	}

	public HScreenRectangle getActiveVideoAreaOnScreen() {
		return getActiveVideoArea();
	}

	public Rectangle getClipRegion() {
		// The clip region always covers the whole input video at the origin.
		return new Rectangle(getInputVideoSize());
	}

	public float[] getHorizontalScalingFactors() {
		return new float[] {1.0f};
	}
	
	/**
	 * Only the width and height from the native position array are used.
	 */
	public Dimension getInputVideoSize() {
		int[] bounds = new int[4];
		nativeGetVideoPosition(bounds);
		return new Dimension(bounds[2], bounds[3]);
	}
	
	public byte getPositioningCapability() {
		return -1;
	}
	
	public HScreenRectangle getTotalVideoArea() {
		return getActiveVideoArea();
	}
	
	public HScreenRectangle getTotalVideoAreaOnScreen() {
		return getActiveVideoArea();
	}
	
	public float[] getVerticalScalingFactors() {
		return new float[] {1.0f};
	}
	
	public Dimension getVideoSize() {
		Rectangle displayedVideoArea = getDisplayedVideoArea();
		return new Dimension(displayedVideoArea.width, displayedVideoArea.height);
	}
	
	/**
	 * The requested region is ignored, and the fixed clip region is returned, matching
	 * supportsClipping() returning false.
	 */
	public Rectangle setClipRegion(Rectangle clipRegion) {
		return getClipRegion();
	}

	/**
	 * Returns null. Only the fixed factor 1.0 from the scaling-factor getters is offered.
	 */
	public float[] supportsArbitraryHorizontalScaling() {
		return null;
	}

	public float[] supportsArbitraryVerticalScaling() {
		return null;
	}

	public boolean supportsClipping() {
		return false;
	}

	/**
	 * It gets the value of full screen mode
	 * @see #setFullScreen(boolean)
	 * @return returns the value of full screen mode.
	 */
	private native boolean nativeGetFullScreen();

	/**
	 * It gets the value which indicates whether the secondary video stream can be displayed synchronously
	 * while playing in trick mode.
	 * 
	 * @return returns value which indicates whether the secondary video stream can be displayed synchronously
     * 		   while playing in trick mode.
	 */
	private native boolean nativeGetIsSyncedDuringTrickPlay();

    /** Sets full screen mode. */
    private native void nativeSetFullScreen(boolean fullScreen);

    /**
     * It gets the current video position.
     * 
     * @param leftUpWidthHeight int[4] array in which to get the x coordinate of the top left, the y coordinate of 
     * 							the top left, the width and the height of video resolution as 4 integers
     */
    private native void nativeGetVideoPosition(int[] leftUpWidthHeight);

    /**
     * It sets the current stream to display.
     * 
     * @param streamNumber The stream number to be displayed
     * @return 0 if success, or the error code as an integer number otherwise
     */
    private native int nativeSetStream(int streamNumber);

    /**
     * It sets the state of the particular plane.
     * 
     * @param display display or not
     */
    private native void nativeSetStreamState(boolean display);

    /**
     * It gets the state of the particular plane (on or off).
     * 
     * @return true if display is on, false if display is off
     */
    private native boolean nativeGetStreamState();

    private native boolean nativeGetKeepResolution();

	/**
	 * In full screen mode this is the AWT screen size at the origin. Otherwise it is the native
	 * bounds as x, y, width and height.
	 */
	private Rectangle getDisplayedVideoArea() {
		Rectangle rectVideoArea = null;
		
		if (getFullScreen()) {
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			rectVideoArea = new Rectangle(d);
		} else {
			int[] bounds = new int[4];
			nativeGetVideoPosition(bounds);
			rectVideoArea = new Rectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
		}
		return rectVideoArea;
	} 
	
    /**
     * Dispatches an event to the specified listener.
     */
    public void transmitEvent(EventListener listener, EventObject evt) {
        ((PiPStatusListener) listener).piPStatusChange((PiPStatusEvent) evt);
    }

    /**
     * No controller listener is registered by this class, so only the listener managers are
     * released. Later listener calls throw NullPointerException.
     */
    public void destroy() {
        synchronized (listenerLock) {
            xletListenerManager.removeListeners();
            nativeListenerManager.removeListener(this);
            xletListenerManager = null;
            nativeListenerManager = null;        
        }
    }    
}
