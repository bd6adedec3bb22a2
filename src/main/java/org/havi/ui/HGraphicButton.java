package org.havi.ui;

import java.awt.Image;

import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HActionListener;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * This class encapsulates the functionality of a <CODE>HIcon</CODE> which may also behave like
 * a "Button". Users can action a <CODE>HGraphicButton</CODE> when it has
 * focus by pushing a specific button on the remote control. When this
 * happens, the action listeners registered for this object will be notified
 * with an action event and its associated action command.
 */

public class HGraphicButton extends HIcon implements HActionable {

    /**
     * Shared by every button that is not given its own look. Creating it when this class loads
     * also starts the shared button press thread, because it is exactly an HGraphicLook.
     */
    private static HGraphicLook defaultLook = new HGraphicLook(); 
    private HSound actionSound = null;
    private String actionCommand = null;
    private HActionListener actionListener = null;

    /**
     * Constructs an HGraphicButton with no images, a location of (0,0)
     * and a width and height of (-1, -1).
     */
    public HGraphicButton(){
        this(null, null, null, 0, 0, -1, -1);
    }

    /**
     * Constructs an <CODE>HGraphicButton</CODE> for the specified <CODE>image</CODE> to be used in all
     * states. The position of this <CODE>HGraphicButton</CODE> will be set to (0,0),
     * and will have a size of (-1, -1).
     * 
     * @param image
     *            The image to be used in all states.
     */
    public HGraphicButton(Image image){
        this(image, image, image, 0, 0, -1, -1);
    }

    /**
     * Constructs an <CODE>HGraphicButton</CODE> for the specified <CODE>image</CODE> to be used
     * for all states. The position of this <CODE>HGraphicButton</CODE> will be (x, y) and
     * will have a size as given by the <I>width</I> and <I>height</I> parameters.
     * 
     * @param image
     *            The image to be used in all states.
     * @param x
     *            The X coordinate relative to the containing scene or another
     *            <CODE>HGraphicComposite</CODE> object.
     * @param y
     *            The Y coordinate relative to the containing scene or another
     *            <CODE>HGraphicComposite</CODE> object.
     * @param width
     *            The width of this <CODE>HGraphicButton</CODE>.
     * @param height
     *            The height of this <CODE>HGraphicButton</CODE>.
     */
    public HGraphicButton(Image image, int x, int y, int width, int height){
        this(image, image, image, x, y, width, height);
    }

    /**
     * Constructs an <CODE>HGraphicButton</CODE> for the specified images which are to be used
     * for their respective states. The position of this <CODE>HGraphicButton</CODE> will
     * be set to (0, 0), and will have a size of (-1, -1).
     * 
     * @param normalImage
     *            The image to be used for the normal state.
     * @param focusedImage
     *            The image to be used for the focused state.
     * @param actionedImage
     *            The image to be used for the actioned states.
     */
    public HGraphicButton(Image normalImage, Image focusedImage, Image actionedImage){
        this(normalImage, focusedImage, actionedImage, 0, 0, -1, -1);
    }

    /**
     * Constructs an <CODE>HGraphicButton</CODE> for the specified images which are to be used
     * for their respective states. The position of this <CODE>HGraphicButton</CODE> will
     * be set to (x, y) and will have a size as given by the <I>width</I> and
     * <I>height</I> parameters.
     * 
     * @param normalImage
     *            The image to be used for the normal state.
     * @param focusedImage
     *            The image to be used for the focused state.
     * @param actionedImage
     *            The image to be used for the actioned states.
     * @param x
     *            The X coordinate relative to the containing scene or another
     *            <CODE>HGraphicComposite</CODE> object.
     * @param y
     *            The Y coordinate relative to the containing scene or another
     *            <CODE>HGraphicComposite</CODE> object.
     * @param width
     *            The width of this <CODE>HGraphicButton</CODE>.
     * @param height
     *            The height of this <CODE>HGraphicButton</CODE>.
     */
    public HGraphicButton(Image normalImage, Image focusedImage, Image actionedImage, int x, int y, int width, int height){       
        // normalImage and focusedImage are handed to HIcon for the normal and focused states. actionedImage then
        // covers both actioned states, 131 and 130.
        super(normalImage, focusedImage, x, y, width, height);
        // actioned focused and actioned states
        setGraphicContent(actionedImage, ACTIONED_FOCUSED_STATE);
        setGraphicContent(actionedImage, ACTIONED_STATE);
        // A rejected look is ignored, so construction never fails because of the look.
        try {
            setLook(defaultLook);
        }catch (org.havi.ui.HInvalidLookException e) {};

    }

    /**
     * {@inheritDoc}
     */
    public void addHActionListener(HActionListener a){
        // actionListener holds the whole chain built by HEventMulticaster. It stays null while no
        // listener is registered, which processActionListeners checks for.
        actionListener = HEventMulticaster.add(actionListener, a);
    }

    /**
     * {@inheritDoc}
     */
    public void addHFocusListener(HFocusListener f){
        super.addHFocusListener( f );
    }

    // javadoc inherited from HActionable
    public String  getActionCommand(){
        return(actionCommand);
    }

    // javadoc inherited from HActionable 
    public HSound  getActionSound(){
        return(actionSound);
    }

    /* 
     * return the default look 
     */
    public static HGraphicLook getDefaultLook(){
        return( defaultLook );
    }

    // javadoc inherited from HNavigable 
    public HSound getGainFocusSound(){
        return(super.getGainFocusSound());
    }

    // javadoc inherited from HNavigable 
    public HSound  getLoseFocusSound(){
        return(super.getLoseFocusSound());
    }

    // javadoc inherited from HNavigable 
    public HNavigable getMove(int which){
        return(super.getMove( which ));
    }

    // javadoc inherited from HNavigable 
    public int[] getNavigationKeys(){
        return(super.getNavigationKeys());
    }

    // javadoc inherited from HNavigable 
    public  boolean isSelected(){
        return(super.isSelected());
    }

    /**
     * Plays the action sound, if any, and notifies the registered action listeners.
     */
    private void processActionListeners() {

        // The sound is started before any listener is called, so it plays even if a listener
        // throws.
        if(this.actionSound != null) 
            this.actionSound.play();

        if(actionListener != null)
            actionListener.actionPerformed(new HActionEvent(this,  HActionEvent.ACTION_PERFORMED, this.actionCommand));
    } 

    /**
     * <p>{@inheritDoc}</p>
     * <p>This implementation responds to the ACTION_PERFORMED event by moving to the
     * actioned (focused) state, playing the action sound, notifying the listeners and
     * then returning to the focused or normal state.
     */
    public void processHActionEvent(HActionEvent ev) {
        // Disabled buttons ignore action events entirely, and any event id other than
        // ACTION_PERFORMED is ignored too.
        if ( isEnabled()) {
            int id = ev.getID();
            switch (id) {
            case HActionEvent.ACTION_PERFORMED: 
                boolean notify = false;
                //change the state to actioned, then callback to the look to 
                // animate. 
                
                if (isSelected()){ 
                    // notify stays false when the button is already in the matching actioned
                    // state. An action event arriving in that state therefore does not notify the
                    // listeners a second time.
                    if (getInteractionState() != ACTIONED_FOCUSED_STATE){ // actioned focused
                        notify = true;
                        // The state changes before the listeners run, so the actioned state is in
                        // effect for them and for the look while they run.
                        setInteractionState(ACTIONED_FOCUSED_STATE);
                    }
                } else { 
                    if (getInteractionState() != ACTIONED_STATE){ // actioned
                        notify = true;
                        setInteractionState(ACTIONED_STATE);
                    }
                }

                if (notify) {
                    this.processActionListeners();

                    // isSelected is read again after the listeners, so a focus change made by a
                    // listener decides whether the button returns to focused (129) or normal
                    // (128).
                    if (isSelected()){
                        setInteractionState(FOCUSED_STATE); // focused
                    } else { 
                        setInteractionState(NORMAL_STATE); // normal
                    }
                }
                break;
        }// switch
       }// if enabled
    }
    /**
     * Delegates focus event handling to <CODE>HIcon</CODE>.
     */
    public void processHFocusEvent(HFocusEvent f){
        super.processHFocusEvent(f);
    }

    /**
     * {@inheritDoc}
     */
    public void removeHActionListener(HActionListener a){
        actionListener = HEventMulticaster.remove(actionListener, a);
    }

    /**
     * {@inheritDoc}
     */
    public void removeHFocusListener(HFocusListener f){
        super.removeHFocusListener(f);
    }

    // javadoc inherited from HActionable 
    public void setActionCommand(String s){
        this.actionCommand = s;
    }

    // javadoc inherited from HActionable 
    public void setActionSound(HSound s){
        this.actionSound = s;
    }

    /**
    *
    * Set the default Look that each button will obtain unless it is 
    * given its own look. 
    * 
    * @param newDefault the new Default Look 
    */
    public static void setDefaultLook(HGraphicLook newDefault){
        // Only buttons constructed afterwards pick up the new default. Existing buttons keep the
        // look they already hold.
        defaultLook = newDefault; 
    }

    // javadoc inherited from HNavigable 
    public void setFocusTraversal(HNavigable up, 
            HNavigable down,
            HNavigable left, 
            HNavigable right)
            {
        super.setFocusTraversal( up, down, left, right );
            }

    // javadoc inherited from HNavigable 
    public void setGainFocusSound(HSound gainFocusSound){
        super.setGainFocusSound(gainFocusSound);
    }

    // javadoc inherited from HNavigable 
    public void setLoseFocusSound(HSound s){
        super.setLoseFocusSound(s);
    }

    // javadoc inherited from HNavigable 
    public void setMove(int direction, HNavigable next){
        super.setMove(direction, next);
    }

}
