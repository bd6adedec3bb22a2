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
import javax.media.GainControl;
import javax.media.TransitionEvent;

import org.bluray.media.OverallGainControl;

/**
 * GainControl for the interactive audio stream. The interactive gain is combined
 * with the gain of the overall gain control.
 */
public class InteractiveAudioGainControlImpl extends GainControlImpl implements ListenerAdapter,
                                                                   javax.media.GainControl,
		   InteractiveAudioGainChangeNativeEventListener,
		   InteractiveMuteChangeNativeEventListener,
		   GainChangeListener, ControllerListener {

    // Class Variables
    private final Object                                listenerLock = new Object();
	private ListenerManager                             xletListenerManager;
    private ListenerManager                             nativeInteractiveAudioGainListenerManager = null;
    private ListenerManager                             nativeInteractiveMuteListenerManager = null;
    private final Object                           	    eventLock = new Object();
    private final String                                ENTNAME = this.getClass().getName();
    private GainControl                                 controllingProxy = null;
    private boolean 									iaGainChangedReceived = false;
    private final OverallGainControl					overall;

    /**
     * Starts the player's interactive audio at 0 dB and unmuted, both natively and in the cached
     * state. It then takes the overall control's dB offset and mute state, and later gains are
     * sent combined with them.
     */
    public InteractiveAudioGainControlImpl( Handler controller ) {
    	super(controller);
        // initialize the gain instance variables
    	nativeSetInteractiveAudioGainDB(0, getPlayerId());
    	setGainDbInstance(0.0f);
    	nativeSetInteractiveMute(false, getPlayerId());
    	setMuteInstance(false);
        
        // Native events on these managers can belong to any player, which is why the handlers
        // filter by player id.
        nativeInteractiveAudioGainListenerManager = InteractiveAudioGainChangeListenerManagerFactory.getInstance()
            .getListenerManager();
        
        nativeInteractiveMuteListenerManager = InteractiveMuteChangeListenerManagerFactory.getInstance()
        .getListenerManager();

        xletListenerManager = new CleanListenerManager( this );
        // get hold of the overall control which is combined with this control
		overall = (OverallGainControl)controller.getControl(OverallGainControl.class.getName());
		if(overall != null) {
			try {
		        final ControlProxy handler = (ControlProxy)Proxy.getInvocationHandler(overall);
		        ( (OverallGainControlImpl)handler.getControl() ).addInternalGainChangeListener(this);
		        // get the overall values
		        setOverallDb(((OverallGainControlImpl)handler.getControl()).getDB());
		        setOverallMute(((OverallGainControlImpl)handler.getControl()).getMute());

		    } catch( ClassCastException e ) {
		        // The cast fails before either overall value is set, so neither is updated here.
		        Log.error(ENTNAME, "could not get hold of correct instance of the overallgaincontrol");
		    }
		} else {
			// if 0 dB offset for the ia gain, they both do equal the native behaviour
			setOverallDb(0f);
			setOverallMute(false);
		}
		// Only the first element, the minimum, is used. On a nonzero native status the minimum
		// threshold is not updated.
		float [] gainThresholds = new float[2];
        if(nativeGetGainDBTreshold(gainThresholds) == 0) {
        	setDBMinTreshold(gainThresholds[0]);
        } else {
        	Log.error(ENTNAME, "Native failed to get primary gain threshold values");
        }
		
        // listen to the events of this control
        controller.addInternalControllerListener(this);

    }

    /**
     * From interface <code> javax.media.GainControl </code>
     *
     * Sets the gain, specified in decibels, for the audio component that is being controlled by 
     * this InteractiveAudioGainControl.
     *
     * <p>
     * <strong>Note:</strong> If gain is > 0, then the native gain control is unchanged
     * </p>
     * 
     * <p>
     * <strong>Note:</strong> If player is closed or unrealised, then the native gain control is unchanged. 
     * </p>
     * 
     * @param gainDb  the absolute gain to be set, in decibels
     */
    public float setDB(float gainDb) {
        Log.debug(ENTNAME, "InteractiveAudioGainControlImpl.setDB(): entering, gainDB=" + gainDb);
        // An inactive player leaves the native gain untouched and reports the cached gain
        // unchanged.
        if( !isPlayerActive() ) {
        	Log.debug(ENTNAME, "InteractiveAudioGainControlImpl.setDB(): player is not active");
        	return getDB();
        }
        // calculate the new interactive gain value with the offset
        float newIAGain = gainDb + getOverallDb();

        // the new gain level > 0, do not call the native setInteractiveAudioGain
        if (newIAGain > 0) {
        	// Positive combined gain is refused. With an overall offset of -6 dB, setDB(5) sends
        	// -1 dB, but setDB(7) would give +1 dB and just returns the cached gain.
        	Log.debug(ENTNAME, "InteractiveAudioGainControlImpl.setDB(): gain > 0");
        	return getDB();
        }
        
        // make sure that we receive the native gainchange events
        nativeInteractiveAudioGainListenerManager.addListener(this);

        // Send interactive audio gain to native layer
        long totalWaitTime;
        // Subscribing above lets the native confirmation reach this control even with no xlet
        // listener. The flag is cleared and the native call made under the lock the event handler
        // notifies on, so a confirmation cannot arrive in between and be lost.
        synchronized (eventLock)
        {
        	totalWaitTime = getGainChangedEventWaitTime();

        	iaGainChangedReceived = false;
        	// A nonzero native status means the gain was not applied; the cached gain is returned
        	// without waiting.
        	if(nativeSetInteractiveAudioGainDB(newIAGain, getPlayerId()) != 0) {
                return getDB();
        	}

        	long beforeWaitTime = System.currentTimeMillis();
        	
            // Wait for native gain change event
        	
            while (totalWaitTime > 0)
            {
            	try
            	{
                	Log.debug(ENTNAME, "setDB(): waiting for gain change event");

                	if (!iaGainChangedReceived)
                	{
                		// Waits only if no confirmation has arrived yet. wait(ms) releases
                		// eventLock so the event handler can set the flag.
                		eventLock.wait(totalWaitTime);
                	}
            	}
            	catch (InterruptedException exc)
            	{
                	// An interrupt is logged and the loop carries on while time remains.
                	Log.debug(
                		getClass().toString(),
                		exc,
                		"Thread waiting for GainChangedNativeEvent interrupted." );
            	}
            
            	// Done once the cached gain plus the offset matches what was sent, within 0.001
            	// dB. The handler caches the event value minus the offset, e.g. -9 dB with a -6 dB
            	// offset caches -3 dB.
            	if (Math.abs((getDB() + getOverallDb()) - newIAGain) < (float)0.001)
            	{
                	totalWaitTime = 0;
            	}
            	else
            	{
                	// Otherwise the time spent since the first wait is deducted and the loop waits
                	// again.
                	totalWaitTime -= System.currentTimeMillis() - beforeWaitTime;
            	}
            }
        }
        
        Log.info( ENTNAME, "InteractiveAudioGainControlImpl.setDB(): Interactive audio gain set to "
                              + getDB() + "dB, for player with id = " + getPlayerId() );
        
        // This may still be the previous gain if no matching event arrived within the wait time.
        return getDB();
    }
    
    /**
     * From interface <code> javax.media.GainControl </code>
     *
     * Adds a <code>GainChangeListener</code> to this
     * <CODE>GainControl</CODE>. When the gain for this
     * <CODE>GainControl</CODE> has changed a <CODE>GainChangeEvent</CODE>
     * is sent to the registered listener.
     *
     * @param listener the <CODE>GainChangeListener</CODE> to be 
     * added to the <CODE>GainControl</CODE>.
     *
     * @see #removeGainChangeListener
     * @see javax.media.GainChangeEvent
     * @see javax.media.GainChangeListener
     */
    public void addGainChangeListener(javax.media.GainChangeListener listener) {
     	synchronized( listenerLock ) {
            // Each xlet listener registration also subscribes this control to both native event
            // streams.
            xletListenerManager.addListener( listener );
            nativeInteractiveAudioGainListenerManager.addListener( this );
            nativeInteractiveMuteListenerManager.addListener( this );
            
     	}
    }

    /**
     * From interface <code> javax.media.GainControl </code>
     *
     * Removes a <CODE>GainChangeListener</CODE> from this
     * <CODE>GainControl</CODE>
     * 
     * @param listener the <CODE>GainChangeListener</CODE> to be 
     * removed from the <CODE>GainControl</CODE>.
     */
    public void removeGainChangeListener(javax.media.GainChangeListener listener) {
        synchronized( listenerLock ) {
            xletListenerManager.removeListener( listener );
            // Native subscriptions are dropped only once the last xlet listener is gone.
            if( !xletListenerManager.hasListeners() ) {
                nativeInteractiveAudioGainListenerManager.removeListener( this );
                nativeInteractiveMuteListenerManager.removeListener(this);
            }
        }
    } 
    
    /**
     * From interface <code> javax.media.GainControl </code>
     *
     * Modifies the muting state of the audio component controlled by this GainControl. Sending 
     * setMute(true) will mute the volume. Sending setMute(false) will unmute the volume. Gain 
     * level is not affected by this operation. After setMute(true) is called, the value returned by 
     * getDB() shall remain unmodified.
     *
     * <strong>Note:</strong> If player is closed or unrealised, then the native gain control is unchanged.
     *
     * @param mute the new muting state.
     */
    public void setMute(boolean mute) {
        Log.debug(ENTNAME, "InteractiveAudioGainControlImpl.setMute(): entering, mute=" + mute);
        // For an inactive player or an unchanged state, nothing is sent to native.
        if( !isPlayerActive() ) {
        	return;
        }
        
        if (getMute() == mute){
        	return;
        }
        
        // Send mute state to native layer
        if (nativeSetInteractiveMute(mute, getPlayerId()) != 0) {
            Log.error(ENTNAME, "Native failed to set mute value");
            return;
        }
        setMuteInstance(mute);
                
        Log.info( ENTNAME, "InteractiveAudioGainControlImpl.setMute(): Interactive audio mute set to "
                              + mute + ", for player with id = " + getPlayerId() );
        
    }
    
	/**
	 * From interface <code>ListenerAdapter</code>
	 */
    public void transmitEvent(EventListener listener, EventObject event) {
        super.transmitEvent(listener, event);
    }
	/**
	 * @inheritDoc
	 */
	public void gainChange( GainChangeEvent gainChangeEvent ) {
	    // only react when it is the overall gain control that has changed its gain
		if( gainChangeEvent.getSourceGainControl() instanceof Proxy ) {
			// The overall control normally arrives wrapped in a proxy, so its underlying control
			// is checked. Gain events from any other control are ignored.
			if( ! ((( ControlProxy )Proxy.getInvocationHandler( gainChangeEvent.getSourceGainControl() )).getControl()
	    		instanceof OverallGainControl) ) {
				return;
			}
		} else if( !( gainChangeEvent.getSourceGainControl() instanceof OverallGainControlImpl ) ) {
			return;
		}
		// the isPlayerActive() doesnt have to be tested, since then there isn't any listener anyway.
        setMute(gainChangeEvent.getMute());
        // setMute above mirrors the overall mute into the interactive state. Reapplying the
        // current gain resends it to native combined with the overall offset.
        setDB(getDB());
    }


    /**
     * Interface method 
     */
    public void interactiveAudioGainChange( InteractiveAudioGainChangeNativeEvent event ) {

        // Native events for other players share this manager and are ignored.
        if( event.getPlayerID() != getPlayerId() ) {
            return;
        }
        // update native gain state
        setGainDbInstance(event.getDb() - getOverallDb());

        Log.debug( ENTNAME, "InteractiveAudioGainChangeNativeEvent received, event="
            + event );

        // The cache holds the interactive gain without the overall offset. The proxy is looked up
        // on the first event so that xlet listeners receive it, not this implementation, as the
        // source.
        if( controllingProxy == null ) {
        	controllingProxy = (GainControl)getController().getControl( GainControl.class.getName() );
        }
        // The cached gain is stored before notifying, so a waiting setDB sees the new value when
        // it compares.
        synchronized (eventLock)
        {
        	iaGainChangedReceived = true;
            eventLock.notifyAll();
        }
        // Dispatched outside eventLock, so listener callbacks do not hold up a waiting setDB.
        xletListenerManager.dispatchEvent( new GainChangeEvent( controllingProxy, getMute(), getDB(), getLevel()) );
    }

    /**
     * Interface method 
     */
    public void interactiveMuteChange( InteractiveMuteChangeNativeEvent event ) {

        if( event.getPlayerID() != getPlayerId() ) {
            return;
        }
        // update native mute state
        setMuteInstance(event.getMute());

        // Here the event source is this implementation, not the proxy used for gain events.
        xletListenerManager.dispatchEvent( new GainChangeEvent( this, getMute(), getDB(), getLevel()) );
    }

    /**
     * ControllerListener interface method 
     */
    public void controllerUpdate( ControllerEvent controllerEvent ) {
        // Each player transition re-evaluates the native subscriptions: subscribed while the
        // player is active, unsubscribed otherwise.
        if( controllerEvent instanceof TransitionEvent ) {
            synchronized( listenerLock ) {
            	if( isPlayerActive() ) {
                    nativeInteractiveAudioGainListenerManager.addListener( this );
                    nativeInteractiveMuteListenerManager.addListener( this );
            	}
                else {
            		if( nativeInteractiveAudioGainListenerManager.hasListeners() ) {
            			nativeInteractiveAudioGainListenerManager.removeListener( this );
            		}
                    if( nativeInteractiveMuteListenerManager.hasListeners() ) {
            			nativeInteractiveMuteListenerManager.removeListener( this );
            		}
            	}
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void destroy() {
        synchronized( listenerLock ) {

        	// After destroy the managers are null, so setDB and the listener methods must not be
        	// called again.
        	getController().removeInternalControllerListener( this );

            xletListenerManager.removeListeners();
            xletListenerManager = null;

            nativeInteractiveAudioGainListenerManager.removeListener( this );
			nativeInteractiveAudioGainListenerManager = null;
			
            nativeInteractiveMuteListenerManager.removeListener( this );
			nativeInteractiveMuteListenerManager = null;
			
        	if(overall != null) {
				try {
			        final ControlProxy handler = (ControlProxy)Proxy.getInvocationHandler(overall);
			        ( (OverallGainControlImpl)handler.getControl() ).removeInternalGainChangeListener(this);
			    } catch( ClassCastException e ) {
			        Log.error(ENTNAME, "could not get hold of correct instance of the overallgaincontrol");
			    }
			}
        }
    }

    /**
     * Helper method that gets the player id from the controller.
     *
     * @return The player id of the controller.
     */
    private int getPlayerId() {
        return getController().getPlayerId();
    }
    
// **************************** Native methods **************************************************************************

    native int nativeSetInteractiveAudioGainDB(float dB, int playerID);
    native int nativeSetInteractiveMute(boolean mute, int playerID);
    native int nativeGetInteractiveMute(boolean[] mute, int playerID);

}
