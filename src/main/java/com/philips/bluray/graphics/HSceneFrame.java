package com.philips.bluray.graphics;

import com.philips.bluray.logger.Log;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.dvb.ui.DVBColor;
import org.havi.ui.HScene;

/**
 * The HAVi HSecenFrame
 * 
 * This frame is implemented via a singelton pattern
 * the main role of the HSceneFramem is to draw a tranparent
 * background on the visible part of the logical device and force
 * a repaing on the everything on that device
 * 
 */
public final class HSceneFrame extends Frame {
    
    /**
     * Used as the log source name.
     */
    private static final String ENTNAME = HSceneFrame.class.getName();
    
    private ComponentInfo[] currentComponents = null;
    
    
    // the single instance of our HSceneFrame  
    private static volatile HSceneFrame frame = null;
    
    // A flag for checking if the frame is activated
    private boolean activated = false;
 
    /**
     * Private constructor, to enforce singelton by creation action
     *
     */
    private HSceneFrame() {
        // make sure the background is transparent (only an undecorated frame may be)
        setUndecorated(true);
        setBackground(new Color(0,0,0,0));
        setForeground(Color.white);
    }
    
    
    /**
     * Activates the frame, by adjusting the correct size, without this the frame
     * is unusable
     * 
     * @param width
     * @param height
     */
    public void activate(int width, int height) {
        Log.debug(ENTNAME, "activating frame (width,height)=" +width +", " +height);        
        // With a null layout, children keep the positions and sizes they set themselves.
        setLayout(null);
        setSize(width, height);
        setVisible(true);
        activated = true;

    }

    
    /**
     * Creator method to obtain a instance of this singelton
     * The first time this is called it also creates the instance 
     * Thereafter this is reused
     * 
     * @param width the width of the frame
     * @param height the height of the frame
     * 
     * @return the singleton instance of the frame
     */
    public static final synchronized HSceneFrame createInstance(final int width, final int height) {
        if (frame==null) {
            // The frame is created inside a privileged block, so this class's own permissions
            // apply rather than those of the calling code.
            frame = (HSceneFrame)AccessController.doPrivileged(new PrivilegedAction() {
                  public Object run() {
                      return new HSceneFrame(); 
                  }
              });  
        }
        // Runs on every call, so a later call resizes the existing frame to the new width and
        // height and marks it activated again.
        frame.activate(width,height);
        return frame;
    }
    
    
    /**
     * Obtains the instance of the frame, it it still has not been created
     * yest, a null value will the returned
     * 
     * @return the instance of this frame, or null if there is no frame yet
     */
    public static final synchronized HSceneFrame getInstance() {
    	 // This method never creates the frame, so callers must handle null.
    	 if (frame==null) {
    		 Log.error("HSceneFrame", "Instance of frame requested while frame has not been created yet");
    	 }
         return frame;        
    }    
    
   
    
    public void paint( Graphics g ) {
        // The transparent clear happens only on the first paint or when a child's size, visibility
        // or count has changed. Otherwise children paint over the existing pixels.
        if (needToRedraw()) {
	    	Graphics2D g2d = (Graphics2D)g;

	    	// Src replaces destination pixels, including alpha. With the default SrcOver, a fully
	    	// transparent fill would leave the old pixels unchanged.
	    	g2d.setComposite(AlphaComposite.Src);
				// transparent color
				g2d.setColor( new DVBColor(0, 0, 0, 0) );
				Rectangle r = getBounds();
				g2d.fillRect(r.x, r.y, r.width, r.height);
	    }
    	super.paint(g);

    }
    
    /**
     * Paints directly, so clearing is decided by needToRedraw instead of the default update
     * behaviour.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    
    /**
     * This looks for an HScene on the HSceneFrame that is actually got the focus
     * 
     * @return the HScene that has the focus or null if none is found
     */
    public static HScene getFocussedScene() {
    	HScene  result = null;
    	
    	// Returns the first HScene child that has a focus owner. The static frame is read here
    	// without taking the class lock.
    	if (frame!=null) {
    		Component[] c = frame.getComponents();
    		for (int i=0; i<c.length; i++) {
    			if (c[i] instanceof HScene) {
    				if ((((HScene)c[i]).getFocusOwner()) != null) {
    					return (HScene)c[i];
    				}
    			}
    		}
    	}
    	return result;    	
    }

    /**
     * Determine whether the frame needs to be repainted or not
     * by comparing the current list of components with a 
     * prevous list
     *  
     * @return true when the frame needs to be repainted
     */
    private boolean needToRedraw() {

        // Null after construction or after dispose, so the first paint after either one always
        // clears.
        if (currentComponents==null)  {
            currentComponents = getList();
            // first time paint after initialization
            return true;
        }    
        
        ComponentInfo[] newList = getList();
        if (haveComponentsChanged(currentComponents, newList)) {
            this.currentComponents = newList;
            return true;
        }
        return false;
    }


    /**
     * Compare two set of ComponentInfo instances with eachother
     * 
     * @param old
     * @param newList
     * @return true when both lists are present and differ
     */
    private boolean haveComponentsChanged(ComponentInfo[] old, ComponentInfo[] newList) {
        
        if ((old==null) || (newList==null)) return false;
        
        if (old.length!=newList.length) {
            return true;
        }
        else {
            for (int i=0; i<old.length; i++) {
                // The comparison is by position in the list. A child that moves without changing
                // size or visibility does not trigger a clear.
                if (!old[i].equals(newList[i])) {
                    return true;
                }    
            }
            return false;
        }        
    }


    /**
     * Build up a list of the components with the 
     * relevant states
     * 
     * @return the list can be empty but it cannot be null
     */
    private ComponentInfo[] getList() {
        
        Component[] list = this.getComponents();
        ComponentInfo[] result = new ComponentInfo[list.length];
        for (int i=0; i<list.length; i++) {
            // Only size and visibility are recorded; location is not.
            ComponentInfo info = new ComponentInfo();
            info.dimension = list[i].getSize();
            info.visible = list[i].isVisible();            
            result[i] = info;
        }
        return result;
    }
    
    
    /**
     * Small class that contains the specifcs for a component that are of interest
     * @see #getList()
     */
    private final static class ComponentInfo {
        public Dimension dimension;        
        boolean visible;

        public boolean equals (Object other) {
            if (other instanceof ComponentInfo) {
                ComponentInfo ci = (ComponentInfo)other;
                if (!ci.dimension.equals(this.dimension)) {
                    return false;
                }
                if (ci.visible!=this.visible) return false;
                return true;
            }
            else return false;                
        }
        
        public int hashCode() {
            // Uses the same two fields as equals, so equal infos hash equally. The dimension must
            // be non-null.
            return 37*(37*17+(this.visible ? 0 :1)) + this.dimension.hashCode();
        }
        
        
    }
    
    
    

    /** static method that can be used to deactivate the frame, this to
     *  stop painting of transparent backdrops
     */
    public static synchronized void deactivate() {
        // The singleton is kept, so a later createInstance reactivates this same frame.
        if (frame!=null) {
            frame.dispose();
        }
    }
    
    
    /**
     * Remove a frame from the screen
     * 
     */
    public static void removeFrame() {
        Log.debug(ENTNAME,"Remove frame invoked");        
        if (frame!=null) {
            // Skips the activated check and the state reset in dispose and discards any exception.
            // Clearing the reference makes the next createInstance build a new frame.
            frame.disposeNow();
            frame = null;
        }
        Log.debug(ENTNAME,"Remove frame finished");        
    }


    private void disposeNow() {
        try { super.dispose();} catch(Exception ig) {}
    }


    /**
     * Show that the frame needs to deactivated
     * 
     */
    public void dispose() {
        // Not synchronized: Window.dispose waits for the event thread, which takes this frame's
        // lock (Frame.getState); deactivate already serializes the callers.
        // Acts once per activation. Repeated calls do nothing until activate runs again.
        if (activated) {
            Log.debug(ENTNAME, "disposing frame");
            // Reset so the first paint after reactivation does a full clear.
            currentComponents = null;
            
            try {
                // any exception thrown while disposing is only logged
                setVisible(false);
                super.dispose();
            }
            catch (Throwable e) {
                Log.debug(ENTNAME, e, "exception while disposing: ");
            }
            activated = false;
        }
    }   
   
}
