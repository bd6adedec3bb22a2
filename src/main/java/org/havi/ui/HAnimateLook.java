/*
 * Paints an HStaticAnimation and works out its sizes. showLook fills the background, draws the
 * focus border and then the current frame, in that order, so each layer is drawn over the one
 * before. The frame is the image at the animation's position in the content for the interaction
 * state, walking fallback states down to the normal state when a state has none. The minimum,
 * preferred and maximum sizes come from HToolkit's content-size query plus getInsets. Insets of
 * two pixels on every side make room for the focus border.
 */
package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * {@link HAnimateLook} defines a look for {@link HStaticAnimation}. If {@link HStaticAnimation} currently contains animated content,
 * the current image should be selected from one of the animate content images.
 */
public class HAnimateLook implements HExtendedLook {

	/**
	 * Zero insets are used for bordered components that are not HNavigable, so they get no border
	 * space.
	 */
	private static final Insets STANDARD_INSETS = new Insets(0, 0, 0, 0);
	/**
	 * These are also the threshold in renderBorders: the focus border is drawn only when every
	 * inset is at least this large.
	 */
	private static final Insets NAVIGABLE_INSETS = new Insets(2, 2, 2, 2);

	private static final int MINIMUM_WIDTH = 10;
	private static final int MINIMUM_HEIGHT = 10;

	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	private final String ENTNAME = getClass().getName();

	/** Pixel offset of the inner border from the outer border. */
	private static final int INNER_BORDER_PIXEL_OFFSET = 1;
	/** Outer border corner arc size */
	private static final int OUTER_BORDER_CORNER = 9;
	/** Inner border corner arc size */
	private static final int INNER_BORDER_CORNER = 4;

	/**
	 * Allows the {@link HVisible} to fill its background with necessary details, as specified by the look's rules.
	 *
	 * @see HExtendedLook#fillBackground(java.awt.Graphics, HVisible, int)
	 */
	@Override
	public void fillBackground(final Graphics g, final HVisible visible, final int interactionState) {
		// When the background mode is not fill, nothing is painted and the component stays
		// transparent; this path also writes the error log.
		if ((visible == null) || (g == null) || (visible.getBackgroundMode() != HVisible.BACKGROUND_FILL)) {
			Log.error(ENTNAME, "HAnimateLook.fillBackground; error. Bad HVisible or Graphics object!");
			return;
		}
		g.setColor(visible.getBackground());
		final Dimension size = visible.getSize();
		g.fillRect(0, 0, size.width, size.height);
	}

	/*
	 * (non-Javadoc)
	 * @see org.havi.ui.HExtendedLook#renderBorders(java.awt.Graphics, org.havi.ui.HVisible, int)
	 */
	@Override
	public void renderBorders(final Graphics g, final HVisible visible, final int interactionState) {
		if ((visible == null) || (g == null)) {
			Log.error(ENTNAME, "HAnimateLook.renderBorders; error. Bad HVisible or Graphics object!");
			return;
		}
		final Dimension size = visible.getSize();
		final Insets insets = getInsets(visible);
		// The cast assumes the visible is an HStaticAnimation; any other HVisible fails here.
		final Image image = getCurrentImage((HStaticAnimation) visible, interactionState);

		// Borders are drawn only when the focused bit is set in the state, in black if enabled and
		// gray if disabled.
		if ((interactionState & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT) {
			if (visible.isEnabled()) {
				g.setColor(Color.black);
			} else {
				g.setColor(Color.gray);
			}

			final Rectangle borderRect;

			if (image != null) {
				borderRect = getBorderRect(visible, image);
			} else {
				// With no image the border hugs the component: a 100x50 component gives
				// (0,0,99,49), because drawRoundRect covers width+1 by height+1 pixels.
				borderRect = new Rectangle(0, 0, size.width - INNER_BORDER_PIXEL_OFFSET, size.height - INNER_BORDER_PIXEL_OFFSET);
			}
			if ((insets.top >= NAVIGABLE_INSETS.top) && (insets.left >= NAVIGABLE_INSETS.left) && (insets.bottom >= NAVIGABLE_INSETS.bottom)
					&& (insets.right >= NAVIGABLE_INSETS.right)) {
				g.drawRoundRect(borderRect.x, borderRect.y, borderRect.width, borderRect.height, OUTER_BORDER_CORNER, OUTER_BORDER_CORNER);
				// The inner ring is one pixel in on each side: an outer (8,3,43,23) gives an inner
				// (9,4,41,21).
				g.drawRoundRect(borderRect.x + INNER_BORDER_PIXEL_OFFSET, borderRect.y + INNER_BORDER_PIXEL_OFFSET, borderRect.width - 2 * INNER_BORDER_PIXEL_OFFSET, borderRect.height - 2 * INNER_BORDER_PIXEL_OFFSET,
						INNER_BORDER_CORNER, INNER_BORDER_CORNER);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.havi.ui.HExtendedLook#renderVisible(java.awt.Graphics, org.havi.ui.HVisible, int)
	 */
	@Override
	public void renderVisible(final Graphics g, final HVisible visible, final int interactionState) {
		if ((visible == null) || (g == null)) {
			Log.error(ENTNAME, "HAnimateLook.renderVisible; error. Bad HVisible or Graphics object!");
			return;
		}
		final Image image;
		image = getCurrentImage((HStaticAnimation) visible, interactionState);
		if (image != null) {
			final Rectangle rect = getImageRect(visible, image);
			if (visible.getResizeMode() == HVisible.RESIZE_NONE) {
				// With no resizing, the source and destination rectangles have equal size, so the
				// image is cropped to the layout rectangle instead of scaled.
				g.drawImage(image, rect.x, rect.y, rect.width + rect.x, rect.height + rect.y, 0, 0, rect.width, rect.height, visible);
			} else {
				// In any resize mode the image is scaled to fill the rectangle.
				g.drawImage(image, rect.x, rect.y, rect.width, rect.height, visible);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.havi.ui.HExtendedLook#showLook(java.awt.Graphics, org.havi.ui.HVisible, int)
	 */
	@Override
	public void showLook(final Graphics g, final HVisible visible, final int interactionState) {
		fillBackground(g, visible, interactionState);
		renderBorders(g, visible, interactionState);
		renderVisible(g, visible, interactionState);
	}

	/*
	 * (non-Javadoc)
	 * @see org.havi.ui.HExtendedLook#widgetChanged(org.havi.ui.HVisible, org.havi.ui.HChangeData[])
	 */
	@Override
	public void widgetChanged(final HVisible visible, final HChangeData[] changes) {

		if (changes != null) {
			for (int i = 0; i < changes.length; i++) {
				switch (changes[i].hint) {
					case HVisible.ANIMATE_CONTENT_CHANGE:
						// animate content changed; repaint only if it affects the current state
						if (((Integer) ((Object[]) changes[i].data)[0]).intValue() == visible.getInteractionState()) {
							visible.repaint();
						}
						break;
					case HVisible.STATE_CHANGE:
						visible.repaint();
						break;
					case HVisible.BORDER_CHANGE:
						visible.repaint();
						break;
					case HVisible.ANIMATION_POSITION_CHANGE:
						visible.repaint();
						break;
					case HVisible.UNKNOWN_CHANGE:
						visible.repaint();
						break;
				}
			}
		} else {
			// A null change list is treated as an unspecified change and always repaints.
			visible.repaint();
		}
	}

	/**
	 * Returns the minimum size of the {@link HVisible}, including its insets.
	 */
	@Override
	public Dimension getMinimumSize(final HVisible visible) {
		final Insets insets = getInsets(visible);
		final Dimension size = new Dimension(0, 0);
		// The MAX_VALUE marker stays in place when resizing is off, so the content-size branch
		// below is picked.
		Dimension bounds = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		Dimension rescaledBounds = new Dimension(0, 0);

		if (visible.getResizeMode() == HVisible.RESIZE_NONE) {
			// For a non-resizing visible the query's true flag is used, the same as in the other
			// size methods.
			rescaledBounds = HToolkit.getMaxMinAnimateContentSize(visible, true);
		} else {
			bounds = HToolkit.getMaxMinAnimateContentSize(visible, false);
		}

		if ((bounds.width != Integer.MAX_VALUE) && (bounds.height != Integer.MIN_VALUE)) {
			size.width = bounds.width + insets.left + insets.right;
			size.height = bounds.height + insets.top + insets.bottom;
		} else if ((rescaledBounds.width != 0) && (rescaledBounds.height != 0)) {
			size.width = rescaledBounds.width + insets.left + insets.right;
			size.height = rescaledBounds.height + insets.top + insets.bottom;
		} else {
			final Dimension defaultSize = visible.getDefaultSize();
			if (!HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
				size.width = defaultSize.width + insets.left + insets.right;
				size.height = defaultSize.height + insets.top + insets.bottom;
			} else {
				// With no content and no default size, a bordered navigable gets 14x14.
				size.width = MINIMUM_WIDTH + insets.left + insets.right;
				size.height = MINIMUM_HEIGHT + insets.top + insets.bottom;
			}
		}
		return size;
	}

	/**
	 * Gets the preferred size of the {@link HVisible}, including its insets.
	 */
	@Override
	public Dimension getPreferredSize(final HVisible visible) {
		final Insets insets = getInsets(visible);
		Dimension size = new Dimension(0, 0);
		final Dimension defaultSize = visible.getDefaultSize();
		final Dimension visibleSize = visible.getSize();

		// A default size, when set, takes priority over both the current size and the content
		// size.
		if (!HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
			size.width = defaultSize.width + insets.left + insets.right;
			size.height = defaultSize.height + insets.top + insets.bottom;
		} else if ((visible.getResizeMode() != HVisible.RESIZE_NONE) && (visibleSize.width != 0) && (visibleSize.height != 0)) {
			// A resizable component that has already been given a non-zero size reports that size
			// unchanged.
			size = visibleSize;
		} else {
			final Dimension s = HToolkit.getMaxMinAnimateContentSize(visible, true);
			if ((s.width == 0) || (s.height == 0)) {
				// With no measurable content this falls back to the current size, which may be
				// 0x0.
				size = visibleSize;
			} else {
				size.width = s.width + insets.left + insets.right;
				size.height = s.height + insets.top + insets.bottom;
			}
		}
		return size;
	}

	/**
	 * Gets the maximum size of the {@link HVisible}, including its insets.
	 */
	@Override
	public Dimension getMaximumSize(final HVisible visible) {
		final Insets insets = getInsets(visible);
		Dimension size = new Dimension(0, 0);
		if (visible.getResizeMode() != HVisible.RESIZE_NONE) {
			// A resizable component cannot report a maximum larger than its current size.
			size = visible.getSize();
		} else {
			final Dimension s = HToolkit.getMaxMinAnimateContentSize(visible, true);
			if ((s.width == 0) || (s.height == 0)) {
				// No content means no limit, using Short.MAX_VALUE and ignoring insets.
				size.width = Short.MAX_VALUE;
				size.height = Short.MAX_VALUE;
			} else {
				size.width = s.width + insets.left + insets.right;
				size.height = s.height + insets.top + insets.bottom;
			}
		}
		return size;
	}

	/**
	 * Returns true if the background of the {@link HVisible} is filled.
	 */
	@Override
	public boolean isOpaque(final HVisible visible) {
		boolean isOpaque = false;
		if (visible.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
			isOpaque = true;
		}
		return isOpaque;
	}

	/**
	 * Gets the size of the Insets for the {@link HVisible} component. Without borders the insets are empty; with borders enabled they
	 * depend on whether the component is an {@link HNavigable}.
	 */
	@Override
	public Insets getInsets(final HVisible visible) {
		Insets insets = null;
		if (visible.getBordersEnabled()) {
			insets = STANDARD_INSETS;
			if (visible instanceof HNavigable) {
				insets = NAVIGABLE_INSETS;
			}
		} else {
			// With borders off, a new zero Insets is returned on each call instead of the shared
			// constant.
			insets = new Insets(0, 0, 0, 0);
		}
		return insets;
	}

	/**
	 * Starts at the requested state and, while no image is found, steps through
	 * HToolkit.getFallBackState. It returns null once the normal state has also failed.
	 */
	private Image getCurrentImage(final HStaticAnimation animation, final int interactionState) {
		final int pos = animation.getPosition();
		int state = interactionState;
		Image image = null;
		while (image == null) {
			try {
				final Image[] images = animation.getAnimateContent(state);
				if (images != null) {
					// The position is shared by all states, so a state with fewer frames than the
					// position throws. It is caught below and treated as having no image.
					image = images[pos];
				}
			} catch (final ArrayIndexOutOfBoundsException e) {
				image = null;
			}
			// Stopping at the normal state ends the walk even when the normal state has no image.
			if (state == HState.NORMAL_STATE) {
				break;
			} else {
				state = HToolkit.getFallBackState(state);
			}
		}
		return image;
	}

	private Rectangle getAvailableArea(final HVisible visible) {
		final Insets insets = getInsets(visible);
		final Dimension size = visible.getSize();
		// The area inside the insets: a 100x50 component with navigable insets gives (2,2,96,46).
		return new Rectangle(insets.left, insets.top, size.width - insets.right - insets.left, size.height - insets.bottom - insets.top);
	}

	private Rectangle getBorderRect(final HVisible visible, final Image image) {
		final Rectangle visibleRect = getAvailableArea(visible);
		final Dimension size = visible.getSize();
		final Rectangle temp = HToolkit.getImagePositionRectangle(new Dimension(image.getWidth(visible), image.getHeight(visible)), visibleRect,
				visible.getHorizontalAlignment(), visible.getVerticalAlignment(), visible.getResizeMode());
		// Grows the image rectangle two pixels up and left and three wider and taller, clamped to
		// the component. An image at (10,5,40,20) in a 100x50 component gives (8,3,43,23).
		return new Rectangle(Math.max(temp.x - 2, 0), Math.max(temp.y - 2, 0), Math.min(temp.width + 3, size.width - 1), Math.min(temp.height + 3, size.height - 1));
	}

	private Rectangle getImageRect(final HVisible visible, final Image image) {
		// Lays out the image at its natural size within the inset area, using the visible's
		// alignment and resize mode.
		return HToolkit.getImagePositionRectangle(new Dimension(image.getWidth(visible), image.getHeight(visible)), getAvailableArea(visible),
				visible.getHorizontalAlignment(), visible.getVerticalAlignment(), visible.getResizeMode());
	}

	/**
	 * Made final so subclasses cannot override it; the shallow Object.clone copy shares the static
	 * insets.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
