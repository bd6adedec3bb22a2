package org.havi.ui;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/*******************************************************************************
* HAVi specification defaults: not specified 
*
*******************************************************************************/

/**
 * This class displays a range of values and allows a user to select a
 * value within that range. See <code>HStaticRange</code> for details on
 * the methods  which allow a range to be built.
 * @see HStaticRange
 * @see HNavigable
 */

public class HRange extends HStaticRange implements org.havi.ui.HNavigable {

	 private final static int DEFAULT_MINIMUM = 0;
	 private final static int DEFAULT_MAXIMUM = 100;
	 /**
	  * Shared by every HRange. Each new instance is given the value held here at construction.
	  */
	 private static HRangeLook defaultLook = new HRangeLook();
	 
	private FocusManager focusManager;
	
	/**
	 * The default constructor: displays a range between 0 and 100 with an initial value of 0.
	 */
	public HRange() {
		// Orientation left to right, range 0 to 100, value 0, position 0,0, default width and
		// height -1.
		this(ORIENT_LEFT_TO_RIGHT, DEFAULT_MINIMUM, DEFAULT_MAXIMUM, 0, 0, 0, -1, -1);
	}
	
	/**
	 * Constructs an <code>HRange</code> object with the specified orientation
	 * <code>orientation</code>, minimum <code>minimum</code> value, maximum
	 * <code>maximum</code> value and value <code>value</code>.
	 * @param orientation The orientation of this range.
	 * @param minimum The range minimum.
	 * @param maximum The range maximum.
	 * @param value The initial value of this range.
	 */
	public HRange(int orientation, int minimum, int maximum, int value) {
		this(orientation, minimum, maximum, value, 0, 0, -1, -1);
	}

	/**
	 * Constructs an <code>HRange</code> with the specified orientation
	 * <code>orientation</code>, minimum <code>minimum</code> value, maximum
	 * <code>maximum</code> value, value <code>value</code>, position <code>x</code>,
	 * <code>y</code>, width <code>width</code> and height <code>height</code>.
	 * @param orientation The orientation of this range.
	 * @param minimum The range minimum.
	 * @param maximum The range maximum.
	 * @param value The value of this range.
	 * @param x The x position of this range.
	 * @param y The y position of this range.
	 * @param width The width of this range.
	 * @param height The height of this range.
	 */
	public HRange(int orientation, int minimum, int maximum, int value, int x, int y, int width, int height) {
		super(orientation, minimum, maximum, value, x, y, width, height); 
		// If the look is rejected, only a message is printed and construction continues with
		// whatever look the superclass left.
		try {
			setLook(defaultLook);
		} catch (org.havi.ui.HInvalidLookException e1) {
			System.out.println("HRange.HRange(int,int,int,int,int,int,int,int) failed calling setLook()");
		}		
		// Assigned only after the superclass constructor has run. The HNavigable methods below all
		// delegate here, so calling them before this line throws NullPointerException.
		focusManager = new FocusManager(this);		
	}
	
	/**
	 * Listener, sound and navigation state all live in focusManager; this class keeps none of its
	 * own.
	 */
	public void addHFocusListener(HFocusListener listener) {
		focusManager.addHFocusListener(listener);
	}

	public static HRangeLook getDefaultLook() {
		return defaultLook;
	}

	public HSound getGainFocusSound() {
		return focusManager.getGainFocusSound();
	}

	public HSound getLoseFocusSound() {
		return focusManager.getLoseFocusSound();
	}

	public HNavigable getMove(int opt) {
		return focusManager.getMove(opt);
	}

	public int[] getNavigationKeys() {
		return focusManager.getNavigationKeys();
	}

	public boolean isSelected() {
		return focusManager.isSelected();
	}

	public void processHFocusEvent(HFocusEvent focusevent) {
		focusManager.processHFocusEvent(focusevent);
	}

	public void removeHFocusListener(HFocusListener listener) {
		focusManager.removeHFocusListener(listener);
	}

	/**
	 * Sets the default look for all HRange instances which use the default look.
	 * @param defaultlook The new default look.
	 * @see #getDefaultLook()
	 */
	public static void setDefaultLook(HRangeLook defaultlook) {
		// Only instances constructed afterwards pick this up. Existing ranges keep the look they
		// were given.
		defaultLook = defaultlook;
	}

	public void setFocusTraversal(org.havi.ui.HNavigable up, org.havi.ui.HNavigable down, org.havi.ui.HNavigable left, org.havi.ui.HNavigable right) {
		focusManager.setFocusTraversal(up, down, left, right);
	}

	public void setGainFocusSound(HSound sound) {
		focusManager.setGainFocusSound(sound);
	}

	public void setLoseFocusSound(HSound sound) {
		focusManager.setLoseFocusSound(sound);
	}

	public void setMove(int opt, org.havi.ui.HNavigable target) {
		focusManager.setMove(opt, target);
	}

}
