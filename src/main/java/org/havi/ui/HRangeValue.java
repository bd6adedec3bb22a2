/*
 * Makes a range adjustable, with value steps accepted only while adjust mode is on. Adjust mode is
 * entered by ADJUST_START_CHANGE or by gaining focus while enabled, and left by ADJUST_END_CHANGE
 * or by losing focus. Each step moves the value by the unit or block increment. When the value
 * actually changes, listeners chained through HEventMulticaster are notified and the adjustment
 * sound plays. Entering or leaving adjust mode reports EDIT_MODE_CHANGE to the look and sends
 * start/end events. Several public methods only delegate to the superclass.
 */
package org.havi.ui;

import java.awt.event.FocusEvent;

import org.havi.ui.event.HAdjustmentEvent;
import org.havi.ui.event.HAdjustmentListener;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

public class HRangeValue extends HRange implements HAdjustmentValue {

	private static final int DEFAULT_MINIMUM = 0;
	private static final int DEFAULT_MAXIMUM = 100;
	/**
	 * Shared by every instance; the constructor applies it, so setDefaultLook affects only
	 * components built afterwards.
	 */
	private static HRangeLook defaultLook = new HRangeLook();

	private HSound adjustmentSound = null;
	private HAdjustmentListener listenerList = null;
	/**
	 * One array is reused for every adjust-mode change, so a look that keeps it will see its
	 * contents overwritten.
	 */
	private final HChangeData[] changeData = new HChangeData[] {new HChangeData(
			0, null) };
	private int unitIncrement = 1;
	private int blockIncrement = 1;
	private boolean adjustMode = false;

	public HRangeValue() {

		this(ORIENT_LEFT_TO_RIGHT, DEFAULT_MINIMUM, DEFAULT_MAXIMUM, 0, 0, 0, -1, -1);
	}

	public HRangeValue(int orientation, int minimum, int maximum, int value) {

		this(orientation, minimum, maximum, value, 0, 0, -1, -1);
	}

	public HRangeValue(int orientation, int minimum, int maximum, int value, int x, int y, int width,
			int height) {

		super(orientation, minimum, maximum, value, x, y, width, height);

		// If the default look is rejected, the exception is swallowed and construction still
		// completes.
		try {
			setLook(defaultLook);
		} catch (HInvalidLookException hinvalidlookexception) {
		}
	}

	public void addAdjustmentListener(HAdjustmentListener hadjustmentlistener) {

		listenerList = HEventMulticaster.add(listenerList, hadjustmentlistener);
	}

	public void addHFocusListener(HFocusListener hfocuslistener) {

		super.addHFocusListener(hfocuslistener);
	}

	/**
	 * Start and end ids are skipped because setAdjustMode already reports them. The sound plays
	 * even when there are no listeners.
	 */
	private void fireAdjustmentEvent(int id) {

		if (id != HAdjustmentEvent.ADJUST_START_CHANGE && id != HAdjustmentEvent.ADJUST_END_CHANGE) {
			if (listenerList != null) {
				listenerList.valueChanged(new HAdjustmentEvent(this, id));
			}
			if (adjustmentSound != null) {
				adjustmentSound.play();
			}
		}
	}

	public HSound getAdjustmentSound() {

		return adjustmentSound;
	}

	public boolean getAdjustMode() {

		return adjustMode;
	}

	public int getBlockIncrement() {

		return blockIncrement;
	}

	public static HRangeLook getDefaultLook() {

		return defaultLook;
	}

	public HSound getGainFocusSound() {

		return super.getGainFocusSound();
	}

	public HSound getLoseFocusSound() {

		return super.getLoseFocusSound();
	}

	public HNavigable getMove(int keyCode) {

		return super.getMove(keyCode);
	}

	public int[] getNavigationKeys() {

		return super.getNavigationKeys();
	}

	public int getUnitIncrement() {

		return unitIncrement;
	}

	public boolean isSelected() {

		return super.isSelected();
	}

	/**
	 * Disabled components ignore every event, including ADJUST_END_CHANGE. Step events do nothing
	 * outside adjust mode. An event fires only if the value differs afterwards. For example, value
	 * 50 with block increment 10 and ADJUST_PAGE_LESS gives 40 and fires PAGE_LESS, while a step
	 * that leaves the value unchanged fires nothing.
	 */
	public void processHAdjustmentEvent(
			HAdjustmentEvent hadjustmentevent) {

		if (isEnabled()) {
			int oldValue = getValue();
			switch (hadjustmentevent.getID()) {
			case HAdjustmentEvent.ADJUST_START_CHANGE:
				setAdjustMode(true);
				break;

			case HAdjustmentEvent.ADJUST_LESS:
				if (getAdjustMode()) {
					setValue(getValue() - unitIncrement);
				}
				break;

			case HAdjustmentEvent.ADJUST_MORE:
				if (getAdjustMode()) {
					setValue(getValue() + unitIncrement);
				}
				break;

			case HAdjustmentEvent.ADJUST_PAGE_LESS:
				if (getAdjustMode()) {
					setValue(getValue() - blockIncrement);
				}
				break;

			case HAdjustmentEvent.ADJUST_PAGE_MORE:
				if (getAdjustMode()) {
					setValue(getValue() + blockIncrement);
				}
				break;

			case HAdjustmentEvent.ADJUST_END_CHANGE:
				setAdjustMode(false);
				break;
			}

			if (getValue() != oldValue) {
				fireAdjustmentEvent(hadjustmentevent.getID());
			}
		}
	}

	/**
	 * The superclass handles the event first. Gaining focus turns adjust mode on only when
	 * enabled, but losing focus always turns it off.
	 */
	public void processHFocusEvent(HFocusEvent hfocusevent) {

		super.processHFocusEvent(hfocusevent);
		switch (hfocusevent.getID()) {
		case FocusEvent.FOCUS_GAINED:
			if (isEnabled()) {
				setAdjustMode(true);
			}
			break;
		case FocusEvent.FOCUS_LOST:
			setAdjustMode(false);
			break;
		}
	}

	public void removeAdjustmentListener(
			HAdjustmentListener hadjustmentlistener) {

		listenerList = HEventMulticaster.remove(listenerList,
				hadjustmentlistener);
	}

	public void removeHFocusListener(HFocusListener hfocuslistener) {

		super.removeHFocusListener(hfocuslistener);
	}

	public void setAdjustmentSound(HSound hsound) {

		adjustmentSound = hsound;
	}

	/**
	 * Returns at once if the mode is unchanged, so nothing is reported twice. The data sent to the
	 * look is the inverse of the new mode: Boolean.FALSE on entering.
	 */
	public void setAdjustMode(boolean adjust) {

		if (adjustMode != adjust) {
			adjustMode = adjust;
			HLook hlook;

			if ((hlook = getLook()) != null) {
				changeData[0].hint = EDIT_MODE_CHANGE;
				changeData[0].data = adjustMode ? Boolean.FALSE : Boolean.TRUE;
				hlook.widgetChanged(this, changeData);
			}

			if (listenerList != null) {
				int id = adjustMode ? HAdjustmentEvent.ADJUST_START_CHANGE : HAdjustmentEvent.ADJUST_END_CHANGE;
				listenerList.valueChanged(new HAdjustmentEvent(this, id));
			}
			if (adjustmentSound != null) {
				adjustmentSound.play();
			}
		}
	}

	/**
	 * Values below 1 are stored as 1, so 0 or -5 both give a block step of 1.
	 */
	public void setBlockIncrement(int increment) {

		if (increment >= 1) {
			blockIncrement = increment;
		} else {
			blockIncrement = 1;
		}
	}

	public static void setDefaultLook(HRangeLook hrangelook) {

		defaultLook = hrangelook;
	}

	public void setFocusTraversal(HNavigable up, HNavigable down,
			HNavigable left, HNavigable right) {

		super.setFocusTraversal(up, down, left,
				right);
	}

	public void setGainFocusSound(HSound hsound) {

		super.setGainFocusSound(hsound);
	}

	public void setLoseFocusSound(HSound hsound) {

		super.setLoseFocusSound(hsound);
	}

	public void setMove(int keyCode, HNavigable hnavigable) {

		super.setMove(keyCode, hnavigable);
	}

	/**
	 * Clamped the same way as the block increment, to at least 1.
	 */
	public void setUnitIncrement(int increment) {

		if (increment >= 1) {
			unitIncrement = increment;
		} else {
			unitIncrement = 1;
		}
	}

}
