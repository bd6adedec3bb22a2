package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * This class is the default <code>LookAndFeel</code> for a derivative of HVisible.
 */
public class HGraphicLook implements HExtendedLook {


    /**
     * getInsets returns these shared instances directly, so callers must not modify the Insets
     * they get back.
     */
    private static final Insets STANDARD_INSETS  = new Insets(0, 0, 0, 0);
    private static final Insets NAVIGABLE_INSETS = new Insets(2, 2, 2, 2);
    /**
     * Fallback content size for a visible that has neither graphic content nor a default size.
     * Insets are added on top of it.
     */
    private static final int MINIMUM_WIDTH = 10;
    private static final int MINIMUM_HEIGHT = 10;

    /**
     * Shared thread that handles the pressed feedback of graphic buttons.
     */
    private static ButtonPressThread pressThread = null;
    private static final Object threadLock = new Object();


    /**
     * Constructs an instance of HGraphicLook. The first instance of exactly this class
     * starts the shared button press thread.
     */
    public HGraphicLook(){
        synchronized (threadLock) {

            // Only the first instance of exactly HGraphicLook starts the thread, never a subclass
            // instance. If no such instance is ever created, pressThread stays null and
            // widgetChanged skips the press feedback.
            if (pressThread == null) {
                if (this.getClass() == HGraphicLook.class) {
                    pressThread = new ButtonPressThread("HGraphicLook");
                    pressThread.setPriority(Thread.NORM_PRIORITY);
                    pressThread.start();
                }
            }
        }
    }

    /**
     * This method fills in the background the area bounded by the bounds
     * of visible with the color of the visible's background. If visible's background mode is not BACKGROUND_FILL, then nothing will be done.
     * Otherwise, the area will be filled in with visible's background color, using the setColor and fillRect methods of Graphics.
     * 
     * @param g The Graphics context for performing rendering operations.
     * @param visible The visible object for which the background fill algorithm is being performed.
     * @param state The interaction state of the HVisible.
     */    
    public void fillBackground(Graphics g,
            HVisible visible, int state){
        if(visible.getBackgroundMode() == HVisible.BACKGROUND_FILL)
        {
            g.setColor(visible.getBackground());
            Dimension dim = visible.getSize();
            g.fillRect(0,0,dim.width, dim.height);
        }

    }

    /**
     * This method is called by the <code>showLook()</code> method to  render the HVisible's current borders.
     * 
     * @param g The Graphics context for performing rendering operations.
     * @param visible The visible object whose borders are being rendered.
     * @param state The interaction state of the HVisible.
     */    
    public void renderBorders(Graphics g,
            HVisible visible,
            int state){

        Dimension dim = visible.getSize();
        Image image = getImage(visible, state);

        /*
        * If there is an image, a focus frame is drawn around the area
        * where the image is placed.
        */
        if (image != null) {
            Insets insets = getInsets(visible);

            Rectangle target = HToolkit.getImagePositionRectangle( new Dimension( image.getWidth(visible), image.getHeight(visible) ),
                    new Rectangle(insets.left, insets.top,
                            dim.width - insets.right - insets.left,
                            dim.height - insets.bottom - insets.top),
                            visible.getHorizontalAlignment(),
                            visible.getVerticalAlignment(),
                            visible.getResizeMode());

            // The frame sits 2 pixels outside the image, clamped at 0 and kept within the
            // visible's size. Example: a target of (10, 10, 50, 20) in a 100 x 40 visible gives
            // (8, 8, 53, 23).
            Rectangle boundary = new Rectangle(
                    (target.x - 2 > 0) ? (target.x - 2): 0,
                    (target.y - 2 > 0) ? (target.y - 2): 0,
                            Math.min(target.width+3, dim.width - 1),
                            Math.min(target.height+3, dim.height - 1));


            // Bit 0 of state, which the code treats as focus, must be set for any frame to be
            // drawn.
            if ((state & HState.FOCUSED_STATE_BIT) != HState.FOCUSED_STATE_BIT) {
                // no focus, no border
            }
            else {

                if (visible.isEnabled()) {
                    g.setColor(Color.black);
                }
                else {
                    g.setColor(Color.gray);
                }
                // A frame needs at least 2 pixels of inset on every side. getInsets gives that
                // only to HNavigable visibles with borders enabled.
                if (insets.top < NAVIGABLE_INSETS.top
                        || insets.left < NAVIGABLE_INSETS.left
                        || insets.bottom < NAVIGABLE_INSETS.bottom
                        || insets.right < NAVIGABLE_INSETS.right) {
                    // not enough space for border.
                }
                else {
                    // Two nested rounded rectangles, the inner one inset by 1 with a smaller arc,
                    // together form a 2-pixel frame.
                    g.drawRoundRect( boundary.x , boundary.y , boundary.width , boundary.height, 9, 9 );
                    g.drawRoundRect( boundary.x + 1, boundary.y + 1, boundary.width - 2, boundary.height - 2, 4, 4);
                }
            }
        }
        /*
         * If the Visible has no image but is focused, a frame is drawn
         * around the whole visible.
         */
        else if ((state & HState.FOCUSED_STATE_BIT) != HState.FOCUSED_STATE_BIT) {
            // no focus outline
        }
        else {
            if (visible.isEnabled()) {
                g.setColor(Color.black);
            }
            else {
                g.setColor(Color.gray);
            }

            Insets insets = getInsets(visible);

            if (insets.top < NAVIGABLE_INSETS.top
                    || insets.left < NAVIGABLE_INSETS.left
                    || insets.bottom < NAVIGABLE_INSETS.bottom
                    || insets.right < NAVIGABLE_INSETS.right) {
                // not enough space for border.
            }
            else {
                // Without an image the frame follows the visible's own edges. Width - 1 and height
                // - 1 keep the right and bottom lines inside it.
                g.drawRoundRect( 0, 0, dim.width - 1, dim.height - 1, 9, 9 );
                g.drawRoundRect( 1, 1, dim.width - 1 - 2, dim.height - 1 - 2, 4, 4);
            }
        }
    }


    /**
     * Renders the HVisible's current image.
     * 
     * @param g The Graphics context for performing rendering operations.
     * @param visible The visible object whose image is being rendered.
     * @param state The interaction state of the HVisible.
     */    
    public void renderVisible(Graphics g,
            HVisible visible,
            int state){

        Dimension dim = visible.getSize();
        Image image = getImage(visible, state);

        if ( image!= null) {

            Insets insets = getInsets(visible);

            Rectangle target = HToolkit.getImagePositionRectangle(
                    new Dimension( image.getWidth(visible), image.getHeight(visible)),
                    new Rectangle(insets.left, insets.top,
                            dim.width - insets.right - insets.left,
                            dim.height - insets.bottom - insets.top),
                    visible.getHorizontalAlignment(),
                    visible.getVerticalAlignment(),
                    visible.getResizeMode());

            // With RESIZE_NONE the source and destination areas are the same size, so the image is
            // drawn without scaling. Other modes scale it to fill the target rectangle.
            if(visible.getResizeMode() == HVisible.RESIZE_NONE)
                g.drawImage(image,target.x, target.y, target.width+target.x, target.height+target.y,
                        0,0, target.width, target.height, visible);
            else 
                g.drawImage(image, target.x, target.y, target.width, target.height, visible);
        }
    }

    /**
     * This method will return the current size of the insets for this HVisible.
     * This method is provided so that the look can override the methods to 
     * return varying insets.
     *
     * @param visible the <CODE>HVisible</CODE> object 
     * @return Insets
     * 
     */
    public Insets getInsets(HVisible visible){

        Insets insets = null;
        if (visible.getBordersEnabled()) {
            insets = STANDARD_INSETS;
            if (visible instanceof HNavigable) {
                insets = NAVIGABLE_INSETS;
            }
        }
        else {
            insets = new Insets(0, 0, 0, 0);
        }

        return insets;

    }

    /**
     * Each visible stores this look's data under HGraphicLook.class, even for subclasses, so
     * they share the same entry.
     */
    private LookData getLookData(HVisible visible) {
        LookData lookData = null;
        
        Object myData = visible.getLookData( HGraphicLook.class );
        
        // Per-visible data is created on first use and attached to the visible, so the pressed
        // flag belongs to the visible rather than to the shared look.
        if (myData == null) {
            lookData = new LookData();
            visible.setLookData(HGraphicLook.class, lookData);
        }
        else {
            lookData = (LookData) myData;
        }
        return lookData;

    }


    /**
    * This returns the maximum size for the HVisible. If the resize mode is other
    * than RESIZE_NONE this is the visible's current size; otherwise it is determined
    * by the maximum of the width and height for each image.
    *
    * @param visible The HVisible object 
    *
    * @return Returns the maximum unresized size of HVisible
    */
    public Dimension getMaximumSize(HVisible visible)
    {
        Insets insets = getInsets(visible);
        Dimension size = new Dimension(0,0);
         if (visible.getResizeMode() != HVisible.RESIZE_NONE){
             size  = visible.getSize();
         }
         else {
             Dimension contentSize = HToolkit.getMaxMinGraphicContentSize(visible, true);
             // With no graphic content the maximum is unbounded, using Short.MAX_VALUE as AWT does
             // for its default maximum size. Example: 40 x 20 content with 2-pixel insets gives 44
             // x 24.
             if ((contentSize.width == 0) || (contentSize.height == 0)){
                 size.width = Short.MAX_VALUE;
                 size.height = Short.MAX_VALUE;
             }
             else {
                 size.width = contentSize.width + insets.left + insets.right;
                 size.height = contentSize.height + insets.top + insets.bottom; 
             }
         }

         return size;
    }

    /**
     * This returns the minimum size for the HVisible.  The size returned
     * is the minimum unclipped screen size of the HVisible.  This minimum
     * size is determined by the graphic content, the default size, or a fixed minimum.
     *
     * @param visible the HVisible object
     * @return Returns the minimum unresized size of HVisible

    */
    public Dimension getMinimumSize(HVisible visible){
        Insets insets = getInsets(visible);
        Dimension size = new Dimension(0,0);
        Dimension minS = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Dimension maxS = new Dimension(0,0);             

         if (visible.getResizeMode() != HVisible.RESIZE_NONE){
             minS = HToolkit.getMaxMinGraphicContentSize(visible, false);
         }
         else {
             maxS = HToolkit.getMaxMinGraphicContentSize(visible, true);
         }

         if (minS.width == Integer.MAX_VALUE || minS.height == Integer.MIN_VALUE){
             if ((maxS.width == 0) || (maxS.height == 0)){
                 Dimension tempSize = visible.getDefaultSize();
                 if (!HVisible.NO_DEFAULT_SIZE.equals(tempSize)){
                     size.width = tempSize.width;
                     size.height = tempSize.height;
                 }
                 else{
                     // Example: a RESIZE_NONE navigable visible with no content and no default
                     // size gets 10 x 10 plus 2-pixel insets, that is 14 x 14.
                     size.width = MINIMUM_WIDTH ;
                     size.height = MINIMUM_HEIGHT;
                 }
                 size.width += insets.left + insets.right;
                 size.height += insets.top + insets.bottom;
             }
             else {
                 size.width = maxS.width + insets.left + insets.right;
                 size.height = maxS.height + insets.top + insets.bottom;

             }
         }
         else {
             size.width = minS.width + insets.left + insets.right;
             size.height = minS.height + insets.top + insets.bottom;            
         }

         return size;

    }

    /**
     * Returns the preferred size of this visible.
     * 
     * @param visible The <code>HVisible</code> object for which preferred size is being calculated.
     * @return This method returns the preferred size of this visible.
     */
    public Dimension getPreferredSize(HVisible visible){
        Insets insets = getInsets(visible);
        Dimension size = new Dimension(0,0);
        Dimension tempSize = visible.getDefaultSize();
        Dimension currentSize = visible.getSize();

         /*
          * A default size takes precedence; otherwise a resizable visible with a
          * non-empty size keeps its current size.
          */
         if (!HVisible.NO_DEFAULT_SIZE.equals(tempSize)){
             // Example: a default size of 100 x 30 with 2-pixel insets gives 104 x 34.
             size.width = tempSize.width + insets.left + insets.right;
             size.height = tempSize.height + insets.top + insets.bottom;
         }
         else if (visible.getResizeMode() != HVisible.RESIZE_NONE && 
                 currentSize.width != 0 && currentSize.height != 0){
             size = currentSize;
         }
         else  {
             // Check the icon width and height.
             Dimension contentSize = HToolkit.getMaxMinGraphicContentSize(visible, true);

             if (contentSize.width != 0 && contentSize.height != 0){ 
                 size.width = contentSize.width + insets.left + insets.right;
                 size.height = contentSize.height + insets.top + insets.bottom; 
             }
             else {
                 // With no usable content, the current size is returned as it is, without insets
                 // added.
                 size = currentSize;
             }
         }
         return size;
    }

     /**
      * Returns true only if the visible's background mode is BACKGROUND_FILL.
      */
    public boolean isOpaque(HVisible visible) {
        boolean opaque = false;
        if (visible.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
            opaque = true;
        }
        return opaque;
    }

    // javadoc inherited
    public void showLook(Graphics g,
            HVisible visible, 
            int state){
        //check the arguments
        if (visible == null || g == null){
            // Bad arguments are only reported on standard output. Nothing is drawn and no
            // exception is thrown.
            System.out.println("HAnimateLook.showLook; error. Bad visible or g!");

        }
        else{
            // The background is filled before the borders so the frame is drawn on top of it, and
            // the image is drawn last.
            fillBackground(g, visible, state);
            renderBorders(g, visible, state);
            renderVisible(g, visible, state);
        }
    }

    /**
     * Responds to changes in the HVisible by repainting it. When a graphic button
     * (other than a toggle button) enters an actioned state, the button press
     * thread is notified as well.
     * 
     * @param visible The HVisible for which this Look is changing.
     * @param changes changes 
     */
    public void widgetChanged(HVisible visible, HChangeData[] changes) { 
        if (changes != null) {
            for (int index = 0; index < changes.length; index++) {
                switch (changes[index].hint) {
                case HVisible.STATE_CHANGE:
                    if ((visible instanceof HGraphicButton) && !( visible instanceof HToggleButton)){
                        // actioned state bit
                        if ((visible.getInteractionState() & HState.ACTIONED_STATE_BIT) == HState.ACTIONED_STATE_BIT && pressThread != null) {
                            pressThread.buttonPressed(visible, getLookData(visible));
                        }
                    }
                    // Every hint ends in a repaint. Hint 4 only adds the press notification before
                    // it.
                    visible.repaint();
                    break;
                case HVisible.BORDER_CHANGE:
                    visible.repaint();
                    break;
                default:
                    visible.repaint();
                }
            }
        } else {
            visible.repaint();
        }
    }

    private Image getImage(HVisible visible, int state) {
        Image image = null;

        int stateCopy = state;
        if (visible instanceof HGraphicButton && !(visible instanceof HToggleButton)) {
            // While the pressed flag is set, the actioned images are shown whatever the requested
            // state. Focus bit 0 chooses between 131 and 130 when enabled, and between 135 and 134
            // when disabled.
            if (getLookData(visible).getButtonPressed()) {
                if (visible.isEnabled()) {
                    if ((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT ) { // focused
                        stateCopy = HState.ACTIONED_FOCUSED_STATE; 
                    }
                    else {
                        stateCopy = HState.ACTIONED_STATE;
                    }
                }
                else {
                    // action override when disabled
                    if ((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT ) {
                        stateCopy = HState.DISABLED_ACTIONED_FOCUSED_STATE;
                    }
                    else {
                        stateCopy = HState.DISABLED_ACTIONED_STATE;
                    }
                }

            }
        }
        // Falls back one state at a time through HToolkit.getFallBackState until an image is found
        // or NORMAL_STATE is reached. Returns null when even the normal state has no content.
        for (image = visible.getGraphicContent(stateCopy);
        image == null && stateCopy != HVisible.NORMAL_STATE;
        stateCopy = HToolkit.getFallBackState(stateCopy), image = visible.getGraphicContent(stateCopy));

        return image;
    }

    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Per-visible state handed to the press thread. The accessors are synchronized because that
     * thread calls them.
     */
    class LookData implements ButtonPressThread.ButtonPresser {
        private boolean actionOverride = false;

        public synchronized void setButtonPressed(boolean actionOverride) {

            this.actionOverride = actionOverride;
        }

        public synchronized boolean getButtonPressed() {
            return actionOverride;
        }
    }

}
