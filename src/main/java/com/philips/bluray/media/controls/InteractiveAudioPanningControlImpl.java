/*
 * Implements the Blu-ray PanningControl for a player's interactive audio stream by calling native
 * setters and caching the position reported by native panning events. Xlet listeners live in a
 * CleanListenerManager; adding one also registers this control with the shared native panning
 * listener manager, and it is unregistered when the last one is removed or when a TransitionEvent
 * finds the player inactive. Native events for this player update the cache and are re-sent to
 * xlet listeners as PanningChangeEvents. destroy nulls both managers, so no other method that uses
 * them may be called afterwards.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;

import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;

/**
 * This class implements the org.bluray.media.PanningControl
 * 
 */
public class InteractiveAudioPanningControlImpl
    extends GenericControl
    implements org.bluray.media.PanningControl,
               ListenerAdapter, InteractiveAudioPanningChangeNativeEventListener, ControllerListener {
	
	//Class Variables
	private ListenerManager             xletListenerManager;
    /**
     * One manager instance comes from the singleton factory and is shared by all panning controls,
     * so events for every player arrive here and panningChange must filter by player id.
     */
    private ListenerManager             interactivePanningNativeListenerManager = null;
    /**
     * Cached positions, meaningful only once interactiveAudioPanningInitialized is true; setters
     * never write them.
     */
    private float						interactiveLeftRight = 0.0f;
    private float						interactiveFrontRear = 0.0f;
    /**
     * Set either by the first native read in initializeInteractiveAudioPanning or by the first
     * native event for this player.
     */
    private boolean						interactiveAudioPanningInitialized = false;
    /**
     * Guards listener registration changes in add/remove, controllerUpdate and destroy; the
     * getters and panningChange do not take it.
     */
    private final Object                listenerLock = new Object();
    private final String                ENTNAME = this.getClass().getName();
    /**
     * Fetched lazily on the first native event and used as the source of the PanningChangeEvents
     * given to xlet listeners.
     */
    private PanningControl 			    controllingProxy = null;


    /**
     * Native events are not subscribed here; that happens when an xlet listener is added or a
     * TransitionEvent finds the player active.
     */
    public InteractiveAudioPanningControlImpl( Handler controller ) {
        super( controller );
        interactivePanningNativeListenerManager = InteractiveAudioPanningChangeListenerManagerFactory
                .getInstance().getListenerManager();
        
        xletListenerManager = new CleanListenerManager( this );
        
	    //listen to the events of this control
	    controller.addInternalControllerListener(this);
	    
	}
	
    /**
     * addPanningChangeListener method 
     */
    public void addPanningChangeListener( PanningChangeListener panningChangeListener ) {
     	synchronized( listenerLock ) {
     		xletListenerManager.addListener( panningChangeListener );
     		interactivePanningNativeListenerManager.addListener( this );
     	}
    }
 
    /**
     * removePanningChangeListener method 
     */
    public void removePanningChangeListener( PanningChangeListener panningChangeListener ) {
       synchronized( listenerLock ) {
     		xletListenerManager.removeListener( panningChangeListener );
    		// Native registration is dropped only with the last xlet listener; a later
    		// TransitionEvent while the player is active registers this control again regardless.
    		if( !xletListenerManager.hasListeners() ) {
    			interactivePanningNativeListenerManager.removeListener( this );
    		}
    	}
    }
    
    /**
     * setLeftRight method 
     */
    public void setLeftRight( float leftRight ) {
    	// Values outside -1..1 are ignored with no native call and no log, so setLeftRight(1.5f)
    	// does nothing.
    	if (leftRight < -1 || leftRight > 1) {
    		return;
    	}
    	// The cache is not updated here; with xlet listeners attached the new value only becomes
    	// visible to the getters once the native event arrives. Results other than the three codes
    	// below, including zero, are not logged.
    	int result = nativeSetInteractiveLeftRight( leftRight, getPlayerID() );
    	// native status codes: -982 invalid player id, -984 stereo stream, -1000 undefined error
    	if( result == -982){
    		Log.error( ENTNAME, "setLeftRight: The given player ID is invalid");
    	}
    	if( result == -984){
    		Log.error( ENTNAME, "setLeftRight: The current audio stream is stereo. No panning "
            		+ "support for stereo streams");
    	}
    	if( result == -1000){
    		Log.error( ENTNAME, "setPosition: Some undefined error occured");
    	}    		    			
    }
    
    /**
     * setFrontRear method 
     */
    public void setFrontRear( float frontRear ) {
    	if (frontRear < -1 || frontRear > 1) {
    		return;
    	}
    	// Same status handling as setLeftRight; the cache likewise waits for the native event.
    	int result = nativeSetInteractiveFrontRear( frontRear, getPlayerID() );
    	
    	if( result == -982){
    		Log.error( ENTNAME, "setFrontRear: The given player ID is invalid");
    	}
    	if( result == -984){
    		Log.error( ENTNAME, "setFrontRear: The current audio stream is stereo. No panning "
            		+ "support for stereo streams");
    	}
    	if( result == -1000){
    		Log.error( ENTNAME, "setPosition: Some undefined error occured");
    	} 
    	
    }

    /**
     * setPosition method 
     */
    public void setPosition( float leftRight, float frontRear ) {
    	// Both values must be in range or neither axis changes: setPosition(0.5f, -2f) returns
    	// without any native call.
    	if (leftRight < -1 || leftRight > 1 || frontRear < -1 || frontRear > 1) {
    		return;
    	}
    	    	
    	// One native call sets both axes, unlike calling setLeftRight and setFrontRear in turn.
    	int result = nativeSetInteractivePanningPosition( leftRight, frontRear, getPlayerID() );
    	if( result == -982){
    		Log.error( ENTNAME, "setPosition: The given player ID is invalid");
    	}
    	if( result == -984){
    		Log.error( ENTNAME, "setPosition: The current audio stream is stereo. No panning "
            		+ "support for stereo streams");
    	}
    	if( result == -1000){
    		Log.error( ENTNAME, "setPosition: Some undefined error occured");
    	}
    	
    	
    }
    
    /**
     * getFrontRear method 
     */
    public float getFrontRear() {
        // Without xlet listeners the cache is not relied on and every call queries the native
        // layer.
        if( !xletListenerManager.hasListeners() ) {
        	return nativeGetInteractiveFrontRear( getPlayerID() );
        }
        else {
        	// First read with listeners attached fills the cache from native if no event has done
        	// so yet.
        	if (!interactiveAudioPanningInitialized) {
        		initializeInteractiveAudioPanning();
        	}
        	return interactiveFrontRear;        	
        }
    }
    
    /**
     * getLeftRight method 
     */
    public float getLeftRight() {
        if( !xletListenerManager.hasListeners() ) {
        	return nativeGetInteractiveLeftRight( getPlayerID() );
        }
        else {
        	if (!interactiveAudioPanningInitialized) {
        		initializeInteractiveAudioPanning();
        	}
        	return interactiveLeftRight;
        }
     }

    /**
     * Implementation of ListenerAdapter interface.     
     */ 
    public void transmitEvent( EventListener listener, EventObject event ) {

        // Only PanningChangeEvents are delivered; any other event type is logged and dropped.
        if ( event instanceof PanningChangeEvent )
        {
            Log.debug( ENTNAME, "InteractiveAudioPanningControlImpl.transmitEvent(): event="
                    + event );
            ( (PanningChangeListener) listener ).panningChange( (PanningChangeEvent) event );
        }
        else
        {
            Log
                    .debug( ENTNAME,
                            "InteractiveAudioPanningControlImpl.transmitEvent(): unknown event received, event="
                                    + event );
        }
    }
    
    
    
    /**
     * Handler for panning change events coming from the native layer.
     * 
     * @param event the native event object
     */
    public void panningChange( InteractiveAudioPanningChangeNativeEvent event ) {
    	
    	// Events from the shared manager for other players are skipped.
    	if( event.getPlayerID() != getPlayerID() ) {
            return;
        }
    	interactiveFrontRear = event.getFrontRear();
        interactiveLeftRight = event.getLeftRight();
        // Marks the cache valid so a later getter does not replace these values with a native
        // read.
        interactiveAudioPanningInitialized = true;
        Log.debug( ENTNAME, "InteractiveAudioPanningChangeNativeEvent received, event="
                + event );

        if (controllingProxy == null) {
        	controllingProxy = (PanningControl)getController().getControl( PanningControl.class.getName() );
        }
        // Listeners receive the values straight from the native event, with the object the
        // controller returns for PanningControl as source.
        xletListenerManager.dispatchEvent( new PanningChangeEvent( controllingProxy, event.getLeftRight(),
											                       event.getFrontRear()) );        
    }

    /**
     * ControllerListener interface method
     */
    public void controllerUpdate(ControllerEvent controllerEvent) {
        // Other controller events are ignored; native registration follows whether the player is
        // active after each transition.
        if( controllerEvent instanceof TransitionEvent ) {
           	synchronized( listenerLock ) {
            	if( isPlayerActive() ) {
            		interactivePanningNativeListenerManager.addListener( this );
            	}
                else {
                	// Removal is attempted only while the manager has any listener at all.
                	if ( interactivePanningNativeListenerManager.hasListeners()) {
                		interactivePanningNativeListenerManager.removeListener( this );
                	}
            	}
            }
        }
    }

	/**
	 * destroy method.
	 */
    public void destroy() {
        synchronized( listenerLock )  {
        	// Removed first so no transition arriving during or after teardown runs
        	// controllerUpdate on the nulled manager.
        	getController().removeInternalControllerListener( this );
            xletListenerManager.removeListeners();
            interactivePanningNativeListenerManager.removeListener( this );
            xletListenerManager = null;
            interactivePanningNativeListenerManager = null;
       }
    }

    /**
     * Method that initializes the values of leftRight and frontRear from the underlying layer
     */
    private void initializeInteractiveAudioPanning() {
    	// Two separate native reads, so both values reflect the native state at slightly different
    	// moments.
    	interactiveLeftRight = nativeGetInteractiveLeftRight( getPlayerID() );
    	interactiveFrontRear = nativeGetInteractiveFrontRear( getPlayerID() );
    	interactiveAudioPanningInitialized = true;
    }
    
    /**
     * Helper method that gets the player id from the controller.
     * 
     * @return The player id of the controller.
     */
    private int getPlayerID() {
        // Read from the controller on every call rather than stored.
        return getController().getPlayerId();
    }
    
	// **************************** Native methods **************************************************************************
    native int nativeSetInteractiveFrontRear( float frontRear, int playerID );
    native int nativeSetInteractiveLeftRight( float leftRight, int playerID );
    native int nativeSetInteractivePanningPosition( float leftRight, float frontRear, int playerID );
    native float nativeGetInteractiveFrontRear( int playerID );
    native float nativeGetInteractiveLeftRight( int playerID );

}
