package org.havi.ui;

import java.awt.Image;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * The class {@link HAnimation} is a component that can display an animation from a set of still images.
 */
public class HAnimation extends HStaticAnimation implements HNavigable {

	/**
	 * A single look shared by every HAnimation; constructors read it when they run, so
	 * setDefaultLook affects only components built afterwards.
	 */
	private static HAnimateLook defaultLook = new HAnimateLook(); // default look
	/**
	 * All HNavigable methods delegate here; it is assigned last in the constructor, after the
	 * images and look are set.
	 */
	private FocusManager fm; // used for all HNavigable calls

	/**
	 * Default constructor. Applies the "standard" default values.
	 */
	public HAnimation() {
		// Creates a component with no still images and no focused content.
		this(null, null, 1, PLAY_REPEATING, REPEAT_INFINITE, 0, 0, -1, -1);
	}

	/**
	 * Applies the default values for remaining parameters.
	 *
	 * @param stillImages
	 *            an array of Images to be animated
	 * @param animContent
	 *            an array of Images to be rendered in the focused states
	 * @param delay
	 *            the delay between images
	 * @param playMode
	 *            the play mode of the animation
	 * @param repeatCount
	 *            the number of times the animation is repeated
	 */
	public HAnimation(final Image[] stillImages, final Image[] animContent, final int delay, final int playMode, final int repeatCount) {
		this(stillImages, animContent, delay, playMode, repeatCount, 0, 0, -1, -1);
	}

	/**
	 * Creates {@link HAnimation} according to specified parameters.
	 *
	 * @param stillImages
	 *            an array of Images to be animated
	 * @param animContent
	 *            an array of Images to be rendered in the focused states
	 * @param delay
	 *            the delay between images
	 * @param playMode
	 *            the play mode of the animation
	 * @param repeatCount
	 *            the number of times the animation is repeated
	 * @param x
	 *            specifies the position of the left edge of this component
	 * @param y
	 *            specifies the position of the top edge of this component
	 * @param width
	 *            specifies the horizontal size
	 * @param height
	 *            specifies the vertical size
	 */
	public HAnimation(final Image[] stillImages, final Image[] animContent, final int delay, final int playMode, final int repeatCount, final int x, final int y, final int width, final int height) {
		super(stillImages, delay, playMode, repeatCount, x, y, width, height);
		// The same array serves both focused states; the constructors taking only stillImages pass
		// that array here, so focus shows the same frames.
		setAnimateContent(animContent, HState.FOCUSED_STATE);
		setAnimateContent(animContent, HState.DISABLED_FOCUSED_STATE);
		try {
			// If setLook throws, the failure is only printed and construction continues.
			setLook(defaultLook);
		} catch (final HInvalidLookException e) {
			System.out.println("HAnimation.HAnimation(Image[], short, int, int, int, int, int) failed calling setLook()");
		}
		fm = new FocusManager(this);
	}

	/**
	 * Applies the default values for remaining parameters.
	 *
	 * @param stillImages
	 *            an array of Images to be animated
	 * @param delay
	 *            the delay between images
	 * @param playMode
	 *            the play mode of the animation
	 * @param repeatCount
	 *            the number of times the animation is repeated
	 */
	public HAnimation(final Image[] stillImages, final int delay, final int playMode, final int repeatCount) {
		// The still images double as the focused-state content.
		this(stillImages, stillImages, delay, playMode, repeatCount, 0, 0, -1, -1);
	}

	/**
	 * Creates {@link HAnimation} according to specified parameters.
	 *
	 * @param stillImages
	 *            an array of Images to be animated
	 * @param delay
	 *            the delay between images
	 * @param playMode
	 *            the play mode of the animation
	 * @param repeatCount
	 *            the number of times the animation is repeated
	 * @param x
	 *            specifies the position of the left edge of this component
	 * @param y
	 *            specifies the position of the top edge of this component
	 * @param width
	 *            specifies the horizontal size
	 * @param height
	 *            specifies the vertical size
	 */
	public HAnimation(final Image[] stillImages, final int delay, final int playMode, final int repeatCount, final int x, final int y, final int width, final int height) {
		// The still images double as the focused-state content.
		this(stillImages, stillImages, delay, playMode, repeatCount, x, y, width, height);
	}

	@Override
	public void addHFocusListener(final HFocusListener newListener) {
		fm.addHFocusListener(newListener);
	}

	/**
	 * Gets the default {@link HAnimateLook}
	 *
	 * @return the default {@link HAnimateLook}
	 */
	public static HAnimateLook getDefaultLook() {
		return defaultLook;
	}

	@Override
	public HSound getGainFocusSound() {
		return fm.getGainFocusSound();
	}

	@Override
	public HSound getLoseFocusSound() {
		return fm.getLoseFocusSound();
	}

	@Override
	public HNavigable getMove(final int keyCode) {
		return fm.getMove(keyCode);
	}

	@Override
	public int[] getNavigationKeys() {
		return fm.getNavigationKeys();
	}

	@Override
	public boolean isSelected() {
		return fm.isSelected();
	}

	@Override
	public void processHFocusEvent(final HFocusEvent hfe) {
		fm.processHFocusEvent(hfe);
	}

	@Override
	public void removeHFocusListener(final HFocusListener removeListener) {
		fm.removeHFocusListener(removeListener);
	}

	/**
	 * Sets the default {@link HAnimateLook}.
	 *
	 * @param newDefaultLook the new default look
	 */
	public static void setDefaultLook(final HAnimateLook newDefaultLook) {
		// There is no null check; constructors run after this call pass the value to setLook.
		defaultLook = newDefaultLook;
	}

	@Override
	public void setFocusTraversal(final HNavigable upFocus, final HNavigable downFocus, final HNavigable leftFocus, final HNavigable rightFocus) {
		fm.setFocusTraversal(upFocus, downFocus, leftFocus, rightFocus);
	}

	@Override
	public void setGainFocusSound(final HSound gainSound) {
		fm.setGainFocusSound(gainSound);
	}

	@Override
	public void setLoseFocusSound(final HSound loseSound) {
		fm.setLoseFocusSound(loseSound);
	}

	@Override
	public void setMove(final int keyCode, final HNavigable newMove) {
		fm.setMove(keyCode, newMove);
	}

}
