/*
 * Paints a range bar for an HVisible and answers layout and pointer questions for it. showLook
 * fills a rounded background, draws a double focus outline when the focused bit is set, then fills
 * the bar rectangle. Each visible gets its own RangeRectCalculator, created on first use and
 * stored on the visible. widgetChanged feeds that calculator through calculateBarArea.
 * renderVisible, hitTest and getValue read its rectangles back instead of recomputing them. Size
 * queries come from the visible's default size when one is set, else from orientation-specific
 * constants.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class HRangeLook implements HAdjustableLook {

	/**
	 * Horizontal bars default to 200x24 and vertical bars to 24x120; these apply only when the
	 * visible has no default size.
	 */
	private static final int PREFERRED_HORIZ_WIDTH = 200;
	private static final int PREFERRED_HORIZ_HEIGHT = 24;
	private static final int MINIMUM_HORIZ_WIDTH = 200;
	private static final int MINIMUM_HORIZ_HEIGHT = 24;
	private static final int PREFERRED_VERT_HEIGHT = 120;
	private static final int PREFERRED_VERT_WIDTH = 24;
	private static final int MINIMUM_VERT_HEIGHT = 120;
	private static final int MINIMUM_VERT_WIDTH = 24;
	private static final Insets INSETS_STATIC = new Insets( 0, 0, 0, 0 );
	/**
	 * The 2-pixel navigable inset leaves room for the two focus rings, which renderBorders draws
	 * at offsets 0 and 1, outside the background rectangle.
	 */
	private static final Insets INSETS_NAVIGABLE = new Insets( 2, 2, 2, 2 );
	private static final Color DISABLED_BACKGROUND_COLOR = Color.gray;
	private static final Color DISABLED_FOREGROUND_COLOR = Color.lightGray;
	private static final Color DISABLED_FOCUS_COLOR = Color.gray;

	public HRangeLook() {
	}

	public void fillBackground( Graphics g, HVisible visible, int stateBits ) {

		Dimension size = visible.getSize();
		boolean enabled = visible.isEnabled();

		// In any other background mode nothing is painted here, which matches isOpaque.
		if ( visible.getBackgroundMode() == HVisible.BACKGROUND_FILL ) {
			g.setColor( visible.getBackground() );
			g.fillRect( 0, 0, size.width, size.height );
			Rectangle tempRect = getBGRect( visible );
			// A disabled component bases all three fills on gray instead of its own background.
			Color bottomLeftColor = enabled ? visible.getBackground() : DISABLED_BACKGROUND_COLOR;
			g.setColor( bottomLeftColor.darker() );
			g.fillRoundRect( tempRect.x, tempRect.y, tempRect.width, tempRect.height, 16, 16 );
			g.setColor( bottomLeftColor.brighter() );
			// The inner rects both start at x+2 because tempRect.x is never advanced. For a 100x20
			// rect, the darker fill shows as a 2px top-left edge, and the brighter 98x18 fill
			// shows as a 2px right-bottom edge around the 96x16 base fill.
			tempRect.width -= 2;
			tempRect.height -= 2;
			g.fillRoundRect( tempRect.x + 2, tempRect.y + 2, tempRect.width, tempRect.height, 16, 16 );
			g.setColor( bottomLeftColor );
			tempRect.width -= 2;
			tempRect.height -= 2;
			g.fillRoundRect( tempRect.x + 2, tempRect.y + 2, tempRect.width, tempRect.height, 16, 16 );
		}
	}

	public void renderBorders( Graphics g, HVisible visible, int stateBits ) {

		Dimension size = visible.getSize();
		boolean enabled = visible.isEnabled();

		// bit 1 marks the focused state
		if ( ( stateBits & HState.FOCUSED_STATE_BIT ) == HState.FOCUSED_STATE_BIT ) {
			g.setColor( enabled ? visible.getForeground() : DISABLED_FOCUS_COLOR );
			// Two rings one pixel apart give a 2px outline with 18px arcs.
			g.drawRoundRect( 0, 0, size.width - 1, size.height - 1, 18, 18 );
			g.drawRoundRect( 1, 1, size.width - 1 - 2, size.height - 1 - 2, 18, 18 );
		}
	}

	public void renderVisible( Graphics g, HVisible visible, int stateBits ) {

		boolean enabled = visible.isEnabled();
		LookData ld = getLookData( visible );
		Rectangle barArea = ld.rangeCalc.getRangeRect();
		g.setColor( enabled ? HToolkit.getSelectColor( visible ) : DISABLED_FOREGROUND_COLOR );
		// A bar of 1 pixel or less in either direction is not drawn.
		if ( barArea.height > 1 && barArea.width > 1 ) {
			g.fillRoundRect( barArea.x, barArea.y, barArea.width, barArea.height, 14, 14 );
		}

	}

	/**
	 * Shrinks the background by 2px per side to match the innermost fill, then lets the calculator
	 * place the bar in that area. Slider behaviour widens the result by 10px toward the start
	 * edge: left for left-to-right, up for top-to-bottom. For the reversed orientations it extends
	 * the far side instead. Negative x or y is then clamped to 0 without changing the size, so x=5
	 * becomes x=0 with width+10.
	 */
	private Rectangle calculateBarArea( HStaticRange visible ) {

		Rectangle barArea = getBGRect( visible );
		barArea.x += 2;
		barArea.y += 2;
		barArea.width -= 4;
		barArea.height -= 4;
		LookData ld = getLookData( visible );
		Rectangle tmpRect = ld.rangeCalc.calculate( visible, barArea );

		if ( visible.getBehavior() == HStaticRange.SLIDER_BEHAVIOR ) {
			switch ( visible.getOrientation() ) {
			case HOrientable.ORIENT_LEFT_TO_RIGHT:
				tmpRect.x -= 10;
				tmpRect.width += 10;
				break;
			case HOrientable.ORIENT_RIGHT_TO_LEFT:
				tmpRect.width += 10;
				break;
			case HOrientable.ORIENT_TOP_TO_BOTTOM:
				tmpRect.y -= 10;
				tmpRect.height += 10;
				break;
			case HOrientable.ORIENT_BOTTOM_TO_TOP:
				tmpRect.height += 10;
				break;
			}
		}

		tmpRect.y = Math.max( tmpRect.y, 0 );
		tmpRect.x = Math.max( tmpRect.x, 0 );

		return tmpRect;
	}

	/**
	 * Only the size of the bounds is used; the origin is replaced by the insets, giving a
	 * rectangle in the component's own coordinates.
	 */
	private Rectangle getBGRect( HVisible visible ) {

		Rectangle bgRect = visible.getBounds();
		Insets insets = getInsets( visible );
		bgRect.x = insets.left;
		bgRect.y = insets.top;
		bgRect.width -= insets.left + insets.right;
		bgRect.height -= insets.top + insets.bottom;

		return bgRect;
	}

	public Insets getInsets( HVisible visible ) {
		Insets retval = INSETS_STATIC;
		if ( visible instanceof HNavigable ) {
			retval = INSETS_NAVIGABLE;
		}
		return retval;
	}

	/**
	 * Creates the LookData on first use and stores it on the visible, keyed by this class.
	 */
	private LookData getLookData( HVisible visible ) {
		LookData retv;
		Object tmpObject = visible.getLookData( HRangeLook.class );
		if ( tmpObject == null ) {
			retv = new LookData();
			visible.setLookData( HRangeLook.class, retv );
		} else {
			retv = ( (LookData) tmpObject );
		}

		return retv;
	}

	public Dimension getMaximumSize( HVisible visible ) {

		return new Dimension( Short.MAX_VALUE, Short.MAX_VALUE );
	}

	/**
	 * Starts from the current size. A set default size adds a fixed 4px each way, so 100x20 gives
	 * 104x24. Otherwise orientables take the minimum constants, and anything else keeps its
	 * current size.
	 */
	public Dimension getMinimumSize( HVisible visible ) {
		Dimension minimumSize = visible.getSize();
		Dimension defaultSize = visible.getDefaultSize();

		if ( !HVisible.NO_DEFAULT_SIZE.equals( defaultSize ) ) {
			minimumSize.setSize( defaultSize );
			minimumSize.width += 4;
			minimumSize.height += 4;
		} else if ( visible instanceof HOrientable ) {
			HOrientable hOrientable = (HOrientable) visible;
			switch ( hOrientable.getOrientation() ) {
			case HOrientable.ORIENT_LEFT_TO_RIGHT:
			case HOrientable.ORIENT_RIGHT_TO_LEFT:
				minimumSize.width = MINIMUM_HORIZ_WIDTH;
				minimumSize.height = MINIMUM_HORIZ_HEIGHT;
				break;
			case HOrientable.ORIENT_TOP_TO_BOTTOM:
			case HOrientable.ORIENT_BOTTOM_TO_TOP:
				minimumSize.width = MINIMUM_VERT_WIDTH;
				minimumSize.height = MINIMUM_VERT_HEIGHT;
				break;
			}
		}

		return minimumSize;
	}

	/**
	 * A default size gets the real insets added: 4px for navigable visibles, 0 for static ones. An
	 * orientable with a zero width or height takes the preferred constants. Every other case, and
	 * any unmatched orientation, keeps the current size.
	 */
	public Dimension getPreferredSize( HVisible visible ) {
		Dimension prefSize = visible.getSize();
		Insets insets = getInsets( visible );
		Dimension defaultSize = visible.getDefaultSize();

		if ( !HVisible.NO_DEFAULT_SIZE.equals( defaultSize ) ) {
			prefSize.setSize( defaultSize );
			prefSize.width += insets.left + insets.right;
			prefSize.height += insets.top + insets.bottom;
		} else if ( ( visible instanceof HOrientable ) && ( visible.getSize().width == 0 || visible.getSize().height == 0 ) ) {
			HOrientable hOrientable = (HOrientable) visible;
			switch ( hOrientable.getOrientation() ) {
			case HOrientable.ORIENT_LEFT_TO_RIGHT:
			case HOrientable.ORIENT_RIGHT_TO_LEFT:
				prefSize.width = PREFERRED_HORIZ_WIDTH;
				prefSize.height = PREFERRED_HORIZ_HEIGHT;
				break;
			case HOrientable.ORIENT_TOP_TO_BOTTOM:
			case HOrientable.ORIENT_BOTTOM_TO_TOP:
				prefSize.width = PREFERRED_VERT_WIDTH;
				prefSize.height = PREFERRED_VERT_HEIGHT;
				break;
			}
		} else {
			prefSize.width = visible.getSize().width;
			prefSize.height = visible.getSize().height;
		}
		return prefSize;
	}

	/**
	 * Maps a point inside the background rect to min plus its share of the span max - min, measured
	 * from the far edge for orientations 1 and 3. A point 50 px into a 200 px rect with range 0..100
	 * gives 25. Points outside the rect, and negative offsets from min, give null.
	 */
	public Integer getValue( HOrientable visible, Point p ) {
		Integer retv = null;
		// Starting at -1 makes an unmatched orientation return null.
		int result = -1;
		LookData ld = getLookData( (HVisible) visible );
		Rectangle bgRect = ld.rangeCalc.getBackgroundRect();
		// The bounds test is inclusive, so a point on the far edge maps to exactly max.
		if ( p.x >= bgRect.x && p.y >= bgRect.y && p.x <= bgRect.x + bgRect.width && p.y <= bgRect.y + bgRect.height ) {
			HStaticRange hStaticRange = (HStaticRange) visible;
			int min = hStaticRange.getMinValue();
			int max = hStaticRange.getMaxValue();
			int bWidth = 0;
			int bHeight = 0;

			switch ( visible.getOrientation() ) {
			case HOrientable.ORIENT_LEFT_TO_RIGHT:
				// Integer division truncates toward zero, so the value snaps down to the step
				// below the exact share.
				result = ( p.x - bgRect.x ) * ( max - min ) / bgRect.width;
				break;
			case HOrientable.ORIENT_RIGHT_TO_LEFT:
				result = ( ( bgRect.x + bgRect.width - p.x ) * ( max - min ) ) / bgRect.width;
				break;
			case HOrientable.ORIENT_TOP_TO_BOTTOM:
				result = ( p.y - bgRect.y ) * ( max - min ) / bgRect.height;
				break;
			case HOrientable.ORIENT_BOTTOM_TO_TOP:
				result = ( ( bgRect.y + bgRect.height - p.y ) * ( max - min ) ) / bgRect.height;
				break;
			}

			if ( result > -1 ) {
				retv = new Integer( result + min );
			}
		}
		return retv;
	}

	/**
	 * Points outside the background give ADJUST_NONE, and points inside the bar give ADJUST_THUMB.
	 * Points before or after the bar along the axis give a page step, and the reversed
	 * orientations swap which side means less. A point exactly on the bar's far edge is not
	 * contained by Rectangle.contains and is not greater than it either, so it also yields
	 * ADJUST_NONE.
	 */
	public int hitTest( HOrientable visible, Point p ) {

		int result = ADJUST_NONE;

		LookData ld = getLookData( (HVisible) visible );
		Rectangle bgRect = ld.rangeCalc.getBackgroundRect();

		if ( p.x >= bgRect.x && p.y >= bgRect.y && p.x <= bgRect.x + bgRect.width && p.y <= bgRect.y + bgRect.height ) {
			Rectangle barArea = ld.rangeCalc.getRangeRect();
			if ( barArea.contains( p ) ) {
				result = ADJUST_THUMB;
			} else {
				switch ( visible.getOrientation() ) {
				case HOrientable.ORIENT_LEFT_TO_RIGHT:
					if ( p.x < barArea.x ) {
						result = ADJUST_PAGE_LESS;
					} else if ( p.x > barArea.x + barArea.width ) {
						result = ADJUST_PAGE_MORE;
					}
					break;
				case HOrientable.ORIENT_RIGHT_TO_LEFT:
					if ( p.x < barArea.x ) {
						result = ADJUST_PAGE_MORE;
					} else if ( p.x > barArea.x + barArea.width ) {
						result = ADJUST_PAGE_LESS;
					}
					break;
				case HOrientable.ORIENT_TOP_TO_BOTTOM:
					if ( p.y < barArea.y ) {
						result = ADJUST_PAGE_LESS;
					} else if ( p.y > barArea.y + barArea.height ) {
						result = ADJUST_PAGE_MORE;
					}
					break;
				case HOrientable.ORIENT_BOTTOM_TO_TOP:
					if ( p.y < barArea.y ) {
						result = ADJUST_PAGE_MORE;
					} else if ( p.y > barArea.y + barArea.height ) {
						result = ADJUST_PAGE_LESS;
					}
					break;

				}
			}
		}

		return result;
	}

	public boolean isOpaque( HVisible visible ) {
		return visible.getBackgroundMode() == HVisible.BACKGROUND_FILL;
	}

	/**
	 * Order matters: each later step paints over the earlier ones, so the bar stays on top of the
	 * background and ring.
	 */
	public void showLook( final Graphics g, final HVisible visible, final int stateBits ) {
		if ( visible != null && g != null ) {
			fillBackground( g, visible, stateBits );
			renderBorders( g, visible, stateBits );
			renderVisible( g, visible, stateBits );
		} else {
			System.out.println( "HRangeLook.showLook; error. Bad visible or g!" );
		}

	}

	/**
	 * A null list or a state change repaints everything. A value change recomputes the bar and
	 * repaints only the rectangle calculateBarArea returns. Any other hint recomputes and repaints
	 * fully. The casts require the visible to be an HStaticRange.
	 */
	public void widgetChanged( HVisible visible, HChangeData[] changeList ) {

		if ( changeList != null ) {
			for ( int i = 0; i < changeList.length; i++ ) {
				switch ( changeList[i].hint ) {
				case HVisible.STATE_CHANGE: {
					visible.repaint();
				}
					break;

				case HVisible.ADJUSTMENT_VALUE_CHANGE: {
					Rectangle rect = calculateBarArea( (HStaticRange) visible );
					visible.repaint( rect.x, rect.y, rect.width, rect.height );
				}
					break;

				default: {
					calculateBarArea( (HStaticRange) visible );
					visible.repaint();
				}
					break;

				}
			}
		} else {
			visible.repaint();
		}
	}

	public final Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

	/**
	 * Per-visible state kept on the visible under the HRangeLook class key, so visibles sharing
	 * one look keep separate geometry.
	 */
	class LookData {

		private RangeRectCalculator rangeCalc;

		private LookData() {
			rangeCalc = new RangeRectCalculator();
		}

	}
}
