package org.havi.ui;

import java.awt.Color;
import java.awt.Font;

import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HActionListener;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * <code>HTextButton</code> is a navigable UI element that can be actioned
 * (e.g. by pressing OK when the element has the input focus).
 * Its primary purpose is the display of multi-state text content.
 * <code>HTextButton</code> is <code>HActionable</code>.
 *
 * @see HActionEvent
 * @see HFocusEvent
 * @see HTextLayoutManager
 */
public class HTextButton extends HText implements org.havi.ui.HActionable
{
	/**
	 * Shared by every button built afterwards. Creating it runs the HTextLook constructor, so
	 * loading this class can start the shared button press thread.
	 */
	private static HTextLook defaultLook = new HTextLook();
	private HSound actionSound = null;
	private String actionCommand = null;
	private HActionListener actionListener = null;

	/**
	 * Constructs a new <code>HTextButton</code>. All {@link #setTextContent(String, int) textContent} states will be set
	 * to <code>null</code>.
	 */
	public HTextButton()
	{
		// Delegates to the full constructor, so the text states and default look are set on one
		// path only.
		this(null, 0, 0, -1, -1,
			null, null, null, null);
	}
	
	/**
	 * Constructs a new <code>HTextButton</code> with the specified text string, setting the rest of the
	 * properties to their default values.  See the {@link #setTextContent(String, int) setTextContent} documentation
	 * for further information on text content.
	 *
	 * @param text the textContent used for all states
	 */
	public HTextButton(String text)
	{
		this(text, 0, 0, -1, -1,
			null, null, null, null);
	}
	
	/**
	 * Constructs a new <code>HTextButton</code> with the specified text string, position, and size setting the 
	 * rest of the properties to their default values.  See the {@link #setTextContent(String, int) setTextContent}
	 * documentation for further information on text content.
	 *
	 * @param text the textContent used for all states
	 * @param x the initial horizontal position of the component.
	 * @param y the initial vertical position of the component.
	 * @param width the initial width of the component.
	 * @param height the initial height of the component.
	 */
	public HTextButton(String text, int x, int y, int width, int height)
	{
		this(text, x, y, width, height, null, null, null, null);
	}
	
	/**
	 * Constructs a new <code>HTextButton</code> with the specified text string, position, size, font, foreground
	 * color, background color, and layout manager.  See the 
	 * {@link #setTextContent(String, int) setTextContent} documentation for further information on text content.
	 *
	 * @param text the textContent used for all states
	 * @param font the initial font of the component
	 * @param foreground the initial foreground color of the component
	 * @param background the initial background color of the component
	 * @param layoutManager the initial layout manager of the component
	 */
	public HTextButton(String text, int x, int y, int width, int height,
		Font font, Color foreground, Color background, HTextLayoutManager layoutManager)
	{	
		super(text, x, y, width, height, font, foreground, background, layoutManager);
		
		// Six states get the same text. DISABLED_ACTIONED_STATE and
		// DISABLED_ACTIONED_FOCUSED_STATE are not set here, so rendering them goes through the
		// fallback loop in HTextLook.
		setTextContent(text, HState.NORMAL_STATE);
		setTextContent(text, HState.FOCUSED_STATE);
		setTextContent(text, HState.ACTIONED_STATE);
		setTextContent(text, HState.ACTIONED_FOCUSED_STATE);
		setTextContent(text, HState.DISABLED_STATE);
		setTextContent(text, HState.DISABLED_FOCUSED_STATE);
		
		try
		{
			// Reads the static default at construction time, so a later setDefaultLook does not
			// change buttons that already exist.
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
			/*
			 *  Ignored: the default look is an HTextLook, which is compatible with this component.
			 */
		}
	}

	/**
	 * Constructs a new <code>HTextButton</code> with the specified text string, font, foreground color, background
	 * color, and layout manager.  See the {@link #setTextContent(String, int) setTextContent} documentation for further 
	 * information on text content.
	 *
	 * @param text the textContent used for all states
	 * @param font the initial font of the component
	 * @param foreground the initial foreground color of the component
	 * @param background the initial background color of the component
	 * @param layoutManager the initial layout manager of the component
	 */
	public HTextButton(String text, Font font, Color foreground,
		Color background, HTextLayoutManager layoutManager)
	{
		this(text, 0, 0, -1, -1, font, foreground,
			background, layoutManager);
	}

	/**
	 * Adds the specified action listener to receive action events from this button. 
	 *
	 * @param actionListener the action listener.
	 */
	public void addHActionListener(HActionListener actionListener) {
		// The existing chain and the new listener are combined into the single reference that
		// processActionListeners calls.
		this.actionListener = HEventMulticaster.add(this.actionListener, actionListener);
	}

	/**
	 * Adds the specified <code>HFocusListener</code> to receive <code>HFocusEvent</code>s from this component.
	 *
	 * @param listener the HFocusListener
	 * @see org.havi.ui.event.HFocusEvent
	 * @see org.havi.ui.event.HFocusListener
	 */
	public void addHFocusListener(HFocusListener listener) {
		super.addHFocusListener(listener);
	}


	/**
	 * Returns the action command for this button.  If the action command was not explicitly
	 * set, the value returned from this method will be <code>null</code>.
	 *
	 * @return the action command
	 */
	public String getActionCommand()
	{
		return actionCommand;
	}
	
	/**
	 * Get a reference to the component's action sound.
	 */
	public HSound getActionSound()
	{
		return actionSound;
	}

	/**
	 * Returns the default look used by new <code>HTextButton</code> instances.
	 */
	public static HTextLook getDefaultLook()
	{
		return defaultLook;
	}
	
	/**
	 * Returns the sound to be used when gaining focus.
	 *
	 * @return the sound to be used when gaining focus. If <code>null</code>, no sound is played.
	 */
	public HSound getGainFocusSound()
	{
		return super.getGainFocusSound();
	}
	
	/**
	 * Returns the sound to be used when losing focus.
	 *
	 * @return the sound to be used when losing focus. If <code>null</code>, no sound is played.
	 */
	public HSound getLoseFocusSound()
	{
		return super.getLoseFocusSound();
	}

	/**
	 * Gets the <code>HNavigable</code> for a given directional key.
	 *
	 * @param keyCode the keycode for a direction key
	 * @see #setMove(int, HNavigable)
	 * @see #getNavigationKeys()
	 */
	public HNavigable getMove(int keyCode)
	{
		return super.getMove(keyCode);
	}
	
	/**
	 * Returns the keycodes used for moving focus in all directions.
	 *
	 * @return an array of type int containing all the navigation keys.
	 * @see #getMove(int)
	 * @see #setMove(int, HNavigable)
	 */
	public int[] getNavigationKeys()
	{
		return super.getNavigationKeys();
	}

	/**
	 * Returns the navigable selected state of this component.
	 */
	public boolean isSelected()
	{
		return super.isSelected();
	}
	
	/**
	 * The action sound starts before any listener is notified. Each call sends exactly one event
	 * to the chain, and nothing happens when neither a sound nor a listener is set.
	 */
	private void processActionListeners()
	{
		if (actionSound != null)
		{
			actionSound.play();
		}
		
		if (actionListener != null)
		{
			// The command is null unless setActionCommand was called, so listeners must accept a
			// null command.
			actionListener.actionPerformed(new HActionEvent(this, HActionEvent.ACTION_PERFORMED,
				actionCommand));
		}
	}
	
	/**
	 * Processes action events occurring on this button.  On ACTION_PERFORMED an enabled button switches to
	 * its actioned state, informs the registered action listeners and then returns to its focused or
	 * normal state.
	 */
	public void processHActionEvent (HActionEvent event)
	{
		/* only perform actions if the button is enabled */
		if (this.isEnabled() == true) {
			// Only ACTION_PERFORMED is handled; other event IDs, and every event on a disabled
			// button, are ignored.
			switch (event.getID()) {	// event ID
			
				case org.havi.ui.event.HActionEvent.ACTION_PERFORMED:
					// Stays false when the button is already in the target actioned state, so a
					// repeated event neither notifies listeners again nor re-enters the state.
					boolean actionOccurred = false;
					// Selection decides between the focused and unfocused actioned state, and
					// later between the focused and normal return state.
					if (isSelected()){
						if (getInteractionState() != org.havi.ui.HState.ACTIONED_FOCUSED_STATE){
							setInteractionState(org.havi.ui.HState.ACTIONED_FOCUSED_STATE);
							actionOccurred = true;
						}
					} else {
						if (getInteractionState() != org.havi.ui.HState.ACTIONED_STATE){
							setInteractionState(org.havi.ui.HState.ACTIONED_STATE);
							actionOccurred = true;
						}
					}
					// Listeners run while the button is still in its actioned state. The state is
					// reset to focused or normal only after they return.
					if (actionOccurred){
						processActionListeners ();
						
						// Checked again rather than reused because the listeners run in between
						// and may have changed the selection.
						if (isSelected()){
							if (getInteractionState() != org.havi.ui.HState.FOCUSED_STATE){
								setInteractionState (org.havi.ui.HState.FOCUSED_STATE);
							}
						} else {
							if (getInteractionState() != org.havi.ui.HState.NORMAL_STATE){
								setInteractionState (org.havi.ui.HState.NORMAL_STATE);
							}
						}
					}
					break;
			}
		}
	}
	
	/**
	 * Processes focus events occurring on this button.
	 *
	 * @param event the focus event
	 */
	public void processHFocusEvent(HFocusEvent event)
	{
		super.processHFocusEvent(event);
	}
	
	/**
	 * Removes the specified <code>HActionListener</code> that was 
	 * previously added with the {@link #addHActionListener(HActionListener)} method.
	 *
	 * @param listener the HActionListener
	 */
	public void removeHActionListener(HActionListener listener) {
		actionListener = HEventMulticaster.remove(actionListener, listener);
	}
	
	/**
	 * Removes the specified <code>HFocusListener</code>.
	 *
	 * @param listener the HFocusListener
	 */
	public void removeHFocusListener(HFocusListener listener) {
		super.removeHFocusListener(listener);
	} 
	
	/**
	 * Sets the action command name which helps identify the button in case this action
	 * listener is listening to many components.
	 *
	 * @param actionCommand the action command
	 */
	public void setActionCommand(String actionCommand)
	{
		this.actionCommand = actionCommand;
	}

	/**
	 * Sets the sound to be used when this component is actioned.
	 *
	 * @param actionSound the sound to be used when this component is actioned.  If <code>null</code>, no sound
	 * is played.
	 */
	public void setActionSound(HSound actionSound)
	{
		this.actionSound = actionSound;
	}

	/**
	 * Set the default look used by new <code>HTextButton</code> instances.
	 *
	 * @param look the default look
	 */
	public static void setDefaultLook(HTextLook look)
	{
		// Affects only buttons constructed after this call.
		defaultLook = look;
	}

	/**
	 * Sets the navigation elements in all 4 directions. 
	 *
	 * @param up the up navigation element. This may be null
	 * @param down the down navigation element. This may be null
	 * @param left the left navigation element. This may be null
	 * @param right the right navigation element. This may be null
	 */
	public void setFocusTraversal(org.havi.ui.HNavigable up, org.havi.ui.HNavigable down, org.havi.ui.HNavigable left, org.havi.ui.HNavigable right)
	{
		super.setFocusTraversal(up, down, left, right);
	}

	/**
	 * Sets the sound to be used when gaining focus.
	 *
	 * @param gainFocusSound the sound to be used when gaining focus. If <code>null</code>, no sound is played.
	 */
	public void setGainFocusSound(HSound gainFocusSound)
	{
		super.setGainFocusSound(gainFocusSound);
	}


	/**
	 * Sets the sound to be used when losing focus.
	 *
	 * @param loseFocusSound the sound to be used when losing focus. If <code>null</code>, no sound is played.
	 */
	public void setLoseFocusSound(HSound loseFocusSound)
	{
		super.setLoseFocusSound(loseFocusSound);
	}
	
	/**
	 * Sets the <code>HNavigable</code> that moves focus in a particular direction. 
	 * The {@link #setFocusTraversal(org.havi.ui.HNavigable, org.havi.ui.HNavigable, org.havi.ui.HNavigable, org.havi.ui.HNavigable) setFocusTraversal} 
	 * method can be used to set all four directions at once.
	 *
	 * @param keyCode the keycode for a direction key
	 * @param newFocus the HNavigable that gets focus when the directional key is pressed
	 * @see #getMove(int)
	 * @see #getNavigationKeys()
	 * @see #setFocusTraversal(org.havi.ui.HNavigable, org.havi.ui.HNavigable, org.havi.ui.HNavigable, org.havi.ui.HNavigable)
	 */
	public void setMove(int keyCode, HNavigable newFocus)
	{
		super.setMove(keyCode, newFocus);
	}
}
