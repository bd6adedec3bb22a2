/*
 * Exposes a player's audio panning, meaning left-right balance and front-rear position, each in
 * the range -1 to 1. Setters check the range and pass the value to native code. Getters read
 * native code directly while no Xlet listener is registered; otherwise they return cached values
 * fed by native change callbacks. This control attaches to the shared native panning-change
 * manager when an Xlet listener is added or the player becomes active, and detaches when the last
 * listener goes, the player stops being active, or destroy runs. After destroy the managers are
 * null, so no other method may be called.
 */
package com.philips.bluray.media.controls;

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

public class PanningControlImpl extends GenericControl
                                implements PanningControl,
                                           ListenerAdapter,
                                           PanningChangeNativeEventListener,
                                           ControllerListener {

	/**
	 * Per-instance manager for the Xlet's PanningChangeListeners, built with this control as its
	 * adapter.
	 */
	private ListenerManager xletListenerManager = null;  	
	private ListenerManager nativeListenerManager = null;	
    
    /**
     * Cached values are meaningful only while initialized is true; until the first native read or
     * callback they stay 0.
     */
    private float leftRightBalance = 0;
    private float frontRearPanning = 0;    
    
    /**
     * True once the cache holds native values. Whenever this control may stop receiving callbacks,
     * it is reset so the next getter reads native code again.
     */
    private boolean initialized = false;   
    
    /**
     * Guards only registration changes; the getters and panningChange do not take this lock.
     */
    private final Object listenerLock = new Object();

    public PanningControlImpl(final Handler h) {
        super(h);
        
        // storing a reference to the native Panning-change event listener-manager;
        // will be shared by all PanningControlImpl instances
        nativeListenerManager = PanningChangeListenerManagerFactory.getInstance().getListenerManager();

        xletListenerManager = new CleanListenerManager(this);
        
        // Lets controllerUpdate attach and detach this control as the player changes state.
        h.addInternalControllerListener(this);
        
    }   

    public void addPanningChangeListener(PanningChangeListener l) {
        synchronized (listenerLock) {
            xletListenerManager.addListener(l);
            // Registration with the native manager happens on every add, while removal waits until
            // the last Xlet listener is gone.
            nativeListenerManager.addListener(this);             
        }
    }    
   
    public void removePanningChangeListener(PanningChangeListener l) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(l);
            // remove this control from the native Panning-change listener manager
            if (!xletListenerManager.hasListeners()) {
                nativeListenerManager.removeListener(this);
                // Callbacks stop once detached, so the cache is marked stale; otherwise a later
                // listener could be served old values.
                initialized = false;
            }            
        }
    }    
       
    // API
    public void setLeftRight(float lr) {
        // Out-of-range input is dropped without an exception; for example, 1.5 makes no native
        // call. NaN fails both comparisons and is passed on.
        if ((lr < -1.0f) || (lr > 1.0f)) {
            // ignore
            return;
        }
        
        nativeSetPanningLeftRight(lr);
    }    
    
    public void setFrontRear(float fr) {
        if ((fr < -1.0f) || (fr > 1.0f)) {
            // ignore
            return;
        }
        
        nativeSetPanningFrontRear(fr);
    }       
    
    /**
     * If either value is out of range, neither is set; for example, (0.5, 2.0) changes nothing.
     */
    public void setPosition(float lr, float fr) {
        if ((lr < -1.0f) || (lr > 1.0f) ||
            (fr < -1.0f) || (fr > 1.0f)) {
            // ignore
            return;
        }
        
        nativeSetPanningPosition(lr, fr);
    }        

    public float getFrontRear() {
        // Without Xlet listeners no callbacks arrive, so the cache cannot be relied on and native
        // code is asked each time.
        if (!xletListenerManager.hasListeners()) {
            return nativeGetPanningFrontRear();
        } else {        
            // The first read after attaching fills both cached values from native code; callbacks
            // keep them current after that.
            if (!initialized) {
                initialize();
            }      
        
            return frontRearPanning;
        }
    }   
    
    public float getLeftRight() {
        if (!xletListenerManager.hasListeners()) {
            return nativeGetPanningLeftRight();
        } else {        
            if (!initialized) {
                initialize();
            }      
        
            return leftRightBalance;
        }
    }           
    
    /**
     * Dispatches an event to the specified listener.
     */
    public void transmitEvent(EventListener listener, EventObject evt) {
        // Events of any other type are ignored.
        if (evt instanceof PanningChangeEvent) {
            ((PanningChangeListener) listener).panningChange((PanningChangeEvent) evt);
        }
    }        

    // native callback
    public void panningChange(PanningChangeNativeEvent e) {
        frontRearPanning = e.getFrontRear();
        leftRightBalance = e.getLeftRight();                
        // The cache is updated and marked valid before dispatch, so a listener that calls a getter
        // sees the new values.
        initialized = true;
        
        // notify Xlet listeners
        xletListenerManager.dispatchEvent(new PanningChangeEvent(this, 
                                                                 e.getLeftRight(), 
                                                                 e.getFrontRear()));        
    }    
    
    /**
     * On each player transition, attach while the player is active and detach otherwise.
     * On detach, hasListeners checks the shared manager, so a registration by another instance
     * counts as present.
     */
    public void controllerUpdate(ControllerEvent ce) {
        if(ce instanceof TransitionEvent) {
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    nativeListenerManager.addListener(this);
                } else {
                    if (nativeListenerManager.hasListeners()) {              
                        nativeListenerManager.removeListener(this);
                    }                
                    // Detached from callbacks, so the cache is treated as stale.
                    initialized = false;
                }
            }
        }        
    }        
    
    public void destroy() {
        synchronized (listenerLock) {
            // Removing the transition listener first stops controllerUpdate from re-registering
            // this control with the manager being cleared.
            getController().removeInternalControllerListener(this);
            xletListenerManager.removeListeners();
            nativeListenerManager.removeListener(this);
            xletListenerManager = null;
            nativeListenerManager = null;        
        }
    }     
    
    private void initialize() {
        leftRightBalance = nativeGetPanningLeftRight();
        frontRearPanning = nativeGetPanningFrontRear();                
        initialized = true;
    }    

    // native API    
    native void nativeSetPanningLeftRight(float lr);
    native void nativeSetPanningFrontRear(float fr);
    native void nativeSetPanningPosition(float lr, float fr);
    
    native float nativeGetPanningLeftRight();
    native float nativeGetPanningFrontRear();
}
