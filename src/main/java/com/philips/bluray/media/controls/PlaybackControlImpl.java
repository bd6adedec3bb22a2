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

import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;

/**
 * The PlaybackControlImpl class
 * that controls mark and play item navigation of a playlist.
 *
 * @see org.bluray.media.PlaybackControl
 */
public class PlaybackControlImpl extends GenericControl
                                 implements PlaybackControl,
                                            ListenerAdapter,
                                            PlaybackMarkNativeEventListener,
                                            PlaybackPlayItemNativeEventListener,
                                            ControllerListener {

    private ListenerManager xletListenerManager = null;
    private ListenerManager nativeMarkListenerManager = null;
    private ListenerManager nativePlayItemListenerManager = null;  
    
    private final Object listenerLock = new Object();    
    
	/**
	 * Tolerance for comparing the playback rate with 1.0. Rates within 0.0001 of 1 count as normal
	 * speed.
	 */
	private static final double OFFSET = 0.0001; 

    public PlaybackControlImpl(final Handler h) {
        super(h);
       
        // storing a reference to the native PlaybackMark-change and PlaybackPlayItem-change event listener-manager;
        // will be shared by all PlaybackControlImpl instances
        nativeMarkListenerManager = PlaybackMarkListenerManagerFactory.getInstance().getListenerManager();
        nativePlayItemListenerManager = PlaybackPlayItemListenerManagerFactory.getInstance().getListenerManager();
        xletListenerManager = new CleanListenerManager(this);
        // Registered so that player transitions can attach this control to both shared native
        // managers or detach it.
        h.addInternalControllerListener(this);        
    }	            

    // API
    /**
     * Adds a listener for mark or play items events.
     *
     * @param pclistener The listener to register
     *
     * @see org.bluray.media.PlaybackListener
     * @see org.bluray.media.PlaybackMarkEvent
     * @see org.bluray.media.PlaybackPlayItemEvent
     */
    public void addPlaybackControlListener(PlaybackListener pclistener) {
        synchronized (listenerLock) {
            xletListenerManager.addListener(pclistener);
            // Both native managers get this control on every add. Removal detaches from both only
            // after the last Xlet listener is gone.
            nativeMarkListenerManager.addListener(this);
            nativePlayItemListenerManager.addListener(this);             
        }
    }    
    
    public void removePlaybackControlListener(
            PlaybackListener pl) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(pl);
            // remove this control from the native mark and play item listener managers
            if (!xletListenerManager.hasListeners()) {
                nativeMarkListenerManager.removeListener(this);
                nativePlayItemListenerManager.removeListener(this);
            }            
        }
    }    
    
    /**
     * Skips to the next mark of the specified type in the playList.
     * @param type the mark type (1 or 2)
     * @exception IllegalArgumentException if the type is not a valid mark type
     */
    public boolean skipToNextMark(int type) throws IllegalArgumentException {
    	// Only mark types 1 and 2 are accepted. Anything else throws before native code is
    	// reached.
    	if(1 != type && 2 != type) {
    		throw new IllegalArgumentException("The type of mark is not ENTRYMARK or LINKPOINT");
    	}
        // The native result is passed through unchanged.
        return nativeSkipToNextMark(type);
    }
    
    /**
     * Skips to the previous mark of the specified type in the playList.
     * @param type the mark type (1 or 2)
     * @exception IllegalArgumentException if the type is not a valid mark type
     */
    public boolean skipToPreviousMark(int type) throws IllegalArgumentException {
    	if(1 != type && 2 != type) {
    		throw new IllegalArgumentException("The type of mark is not ENTRYMARK or LINKPOINT");
    	}
    	return nativeSkipToPreviousMark(type);
    }
    
	/**
     * Skips to the specified mark.
     * @param markIndex the index of the mark
     * @exception java.lang.IllegalArgumentException if the index is negative
     * or the player could not transition to the mark
     */
    public void skipToMark(int markIndex) throws IllegalArgumentException {
    	if (markIndex < 0 ) {
    		throw new IllegalArgumentException("The specified mark does not exist within the current Playlist");
    	}
    	// Only -991 becomes an exception. Other return values are ignored, so an index past the
    	// last mark throws only if native code reports -991.
    	int ret = nativeSkipToMark(markIndex); 
    	if( ret == -991 ) {
    		throw new IllegalArgumentException("The player could not transition to the specified mark");
    	}
    }
    
    /**
     * Skips to the specified PlayItem.
     * @param playItemIndex the playItem index 
     * @exception java.lang.IllegalArgumentException if the index is negative
     * or the player could not transition to the playItem
     */
    public void skipToPlayItem(int playItemIndex) throws IllegalArgumentException {
    	if (playItemIndex < 0 ) {
    		throw new IllegalArgumentException("The PlayItem does not exist within the current Playlist");
    	}
    	// Only -989 becomes an exception. Other return values are ignored.
    	int ret = nativeSkipToPlayItem(playItemIndex); 
    	if( ret == -989 ) {
    		throw new IllegalArgumentException("The player could not transition to the specified playItem, or playItem is not within current playList");
    	}
    }
    
    

    /**
     * Native call to go to given mark
     * @param markIndex the mark index to go to
     * @return status
     */
    native int nativeSkipToMark(int markIndex);
    
    /**
     * Native call to go to the next mark
     * @param markType mark type
     * @return status
     */
    native boolean nativeSkipToNextMark(int markType);
    
    /**
     * Native call to go to given play item
     * @param playItemIndex the playitem index to go to
     * @return status
     */
    native int nativeSkipToPlayItem(int playItemIndex);
    
    /**
     * Native call to go to the previous mark
     * @param markType mark type
     * @return status
     */
    native boolean nativeSkipToPreviousMark(int markType);
    
    /**
     * Dispatches an event to the specified listener.
     */
    public void transmitEvent(EventListener listener, EventObject evt) {
        // Events of any other type are dropped silently.
        if (evt instanceof PlaybackMarkEvent) {
            ((PlaybackListener) listener).markReached((PlaybackMarkEvent) evt);
        } else if (evt instanceof PlaybackPlayItemEvent) {
            ((PlaybackListener) listener).playItemReached((PlaybackPlayItemEvent) evt);
        }
    }           
    
    // native callback
    public void markReached(PlaybackMarkNativeEvent e) {
    	// mark event can be delivered only if normal trick play speed ( x1 ) is on.
   	 	if(Math.abs(getController().getRate() - 1.0f ) > OFFSET  ) {
   	 		// Events at any other rate are discarded, not queued. For example, 0.0 while paused
   	 		// gives |0 - 1| = 1 > 0.0001.
   	 		return;
   	 	}
   	 	
        // notify Xlet listeners
        xletListenerManager.dispatchEvent(new PlaybackMarkEvent(this, 
                                                          	    e.getMark()));        
    }

    // native callback
    public void playItemReached(PlaybackPlayItemNativeEvent e) {
    	// play item event can be delivered only if normal trick play speed ( x1 ) is on.
   	 	if( Math.abs( getController().getRate() - 1.0f ) > OFFSET ) {
   	 		// Same rate filter as markReached, so play item events are also lost during trick play
   	 		// or pause.
   	 		return;
   	 	}
   	 	
        // notify Xlet listeners
        xletListenerManager.dispatchEvent(new PlaybackPlayItemEvent(this, 
                                                          	    e.getPlayItem()));        
    }    
    
    /**
     * Attaches to both shared managers while the player is active and detaches otherwise. On
     * detach, each manager is checked separately, and other instances' registrations count.
     */
    public void controllerUpdate(ControllerEvent ce) {
        if(ce instanceof TransitionEvent) {
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    nativeMarkListenerManager.addListener(this);
                    nativePlayItemListenerManager.addListener(this);
                } else {
                    if (nativeMarkListenerManager.hasListeners()) {              
                        nativeMarkListenerManager.removeListener(this);
                    }                
                    if (nativePlayItemListenerManager.hasListeners()) {
                    	nativePlayItemListenerManager.removeListener(this);
                    }
                }
            }
        }        
    }        

    public void destroy() {
        synchronized (listenerLock) { 
            getController().removeInternalControllerListener(this);
            xletListenerManager.removeListeners();
            nativeMarkListenerManager.removeListener(this);
            nativePlayItemListenerManager.removeListener(this);
            // After this all three managers are null, and later listener or destroy calls throw
            // NullPointerException.
            xletListenerManager = null;
            nativeMarkListenerManager = null;
            nativePlayItemListenerManager = null;
        }
    }
}
