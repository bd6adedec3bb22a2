package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * <code>HTextLook</code> provides the look for text based visibles such as <code>HText</code>
 * and <code>HTextButton</code>.
 *
 * @see HTextButton
 * @see HText
 * @see HLook
 */
public class HTextLook implements HLook
{
	private static final int HORIZONTAL_BORDER_SPACING = 2;
	private static final int VERTICAL_BORDER_SPACING = 2;
	private static final int BORDER_CORNER = 10;
	private static final int INNER_BORDER_PIXEL_OFFSET = 1;
	/**
	 * Text buttons get wider insets (6) than other HText (4) and other visibles (0), which leaves
	 * room for the 3D edge and the focus border.
	 */
	private static final Insets HTEXTBUTTONINSETS = new Insets(6, 6, 6, 6);
	private static final Insets HTEXTINSETS = new Insets(4, 4, 4, 4);
	private static final Insets HSTATICTEXTINSETS = new Insets(0,0,0,0);
	private static final Insets ZEROINSETS = new Insets(0,0,0,0);
	private static final int MINIMUM_WIDTH = 20;
	private static final int MINIMUM_HEIGHT = 20;
	private static ButtonPressThread buttonPressThread = null;
	private static final int BUTTON_3D_BORDER_SIZE = 2;
	// Returned when no size information is available from the layout manager
	private static final Dimension ZERODIMENSION = new Dimension(0,0);
	
	private static final Object threadLock = new Object();

	/**
	 * Constructs a <code>HTextLook</code>. The first plain <code>HTextLook</code> starts the shared
	 * button press thread.
	 */
	public HTextLook()
	{
		synchronized(threadLock)
		{
			// Only an exact HTextLook starts the thread; subclasses never do. The static field
			// checked under threadLock allows at most one thread per loaded class.
			if ((buttonPressThread == null) && (this.getClass() == HTextLook.class))
			{
				buttonPressThread = new ButtonPressThread("HTextLook");
				buttonPressThread.setPriority(Thread.NORM_PRIORITY);
				buttonPressThread.start();
			}
		}
	}

	/*
	 * Implementation of HLook
	 */

	/**
	 * Fill the background of the component with its background color
	 * if and only if the component's background mode is HVisible.BACKGROUND_FILL.
	 * The background of the component should be considered to be the entire
	 * bounds of the component.
	 *
	 * @param g the graphics context of the Visible
	 * @param v the Visible for which to fill the background.
	 *
	 */
	public void fillBackground(Graphics g, org.havi.ui.HVisible v, int state)
	{
		if (v.getBackgroundMode() == org.havi.ui.HVisible.BACKGROUND_FILL)
		{
			g.setColor(v.getBackground());

			Dimension componentSize = v.getSize();

			g.fillRect(0, 0, componentSize.width, componentSize.height);
		}
	}

	/**
	 * Renders the borders of the component,
	 * and any decoration it may have.
	 *
	 * @param g the graphics context of the Visible
	 * @param v the Visible for which to render the borders.
	 *
	 */
	public void renderBorders(Graphics g, org.havi.ui.HVisible v, int state)
	{
		// The focus border is drawn for the focused bit and again for a selected navigable, so it
		// may be drawn twice in one pass.
		if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)
		{
			drawFocusBorder(g, v);
		}
		
		if(v instanceof org.havi.ui.HNavigable)
		{
			if(((HNavigable)v).isSelected())
			{
				drawFocusBorder(g, v);
			}
		}
	}

	/**
	 * Renders the contents of the component.
	 *
	 * @param g the graphics context of the Visible
	 * @param v the Visible for which to render the contents.
	 *
	 */
	public void renderVisible(Graphics g, org.havi.ui.HVisible v, int state)
	{
		if(v instanceof HTextButton)
		{
			renderHTextButton(g, v, state);
		}
		else
		{
			// Walks the fallback states until one has text. The walk stops at NORMAL_STATE even if
			// that state is also empty.
			int	s	=	state;
			HTextLayoutManager textLayout = v.getTextLayoutManager();
						
			String displayText = v.getTextContent(s);
			
			// Find the best match for the text string to be rendered
			while(displayText == null)
			{
				if (s != HState.NORMAL_STATE)
				{
					s = HToolkit.getFallBackState(s);
					displayText = v.getTextContent(s);
				}
				else
				{
					// no hope - avoid an endless loop.
					break;
				}
			}
			
			// Render the text
			g.setColor((v.isEnabled() ? v.getForeground() : Color.gray));
			// With no text or no layout manager only the colour is set and nothing is drawn.
			if (displayText != null)
			{
				if (textLayout != null)
				{
					textLayout.render(displayText, g, v, getInsets(v));
				}
			}	
		}
	}
	
	/**
	 * Three stacked rounded rectangles. For a 100x40 component they are (2,2) 96x36 darker, (4,4)
	 * 94x34 brighter and (4,4) 92x32 face. The dark edge shows top and left and the bright edge
	 * right and bottom, which looks sunken.
	 */
	private void drawButtonDown(Graphics g, org.havi.ui.HVisible v)
	{
		if(v.getBordersEnabled())
		{
			Color	bkg	=	v.getBackground();
			Dimension componentSize = v.getSize();
			componentSize.width	-=	(HORIZONTAL_BORDER_SPACING*2);
			componentSize.height	-=	(VERTICAL_BORDER_SPACING*2);
			
			// For a three dimensional look in the 'down' state, the outer edge is darkened
			g.setColor(bkg.darker());
			g.fillRoundRect(	HORIZONTAL_BORDER_SPACING,
								VERTICAL_BORDER_SPACING,
								componentSize.width,
								componentSize.height,
								BORDER_CORNER,
								BORDER_CORNER);
			g.setColor(bkg.brighter());
			componentSize.width	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			componentSize.height	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			g.fillRoundRect(	HORIZONTAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								VERTICAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								componentSize.width,
								componentSize.height,
								BORDER_CORNER,
								BORDER_CORNER);
			// The face of the button keeps the background color
			g.setColor(bkg);
			componentSize.width	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			componentSize.height	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			g.fillRoundRect(	HORIZONTAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								VERTICAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								componentSize.width,
								componentSize.height,
								BORDER_CORNER,
								BORDER_CORNER);
		}
	}
	
	/**
	 * Same geometry as drawButtonDown with the edge colours swapped: bright top and left, dark
	 * right and bottom, which looks raised.
	 */
	private void drawButtonUp(Graphics g, org.havi.ui.HVisible v)
	{
		if(v.getBordersEnabled())
		{
			Color	bkg	=	v.getBackground();
			Dimension componentSize = v.getSize();
			componentSize.width	-=	(HORIZONTAL_BORDER_SPACING*2);
			componentSize.height	-=	(VERTICAL_BORDER_SPACING*2);
			
			// For a three dimensional look in the 'up' state, the outer edge is brightened
			g.setColor(bkg.brighter());

			g.fillRoundRect(	HORIZONTAL_BORDER_SPACING,
								VERTICAL_BORDER_SPACING,
								componentSize.width,
								componentSize.height,
								BORDER_CORNER,
								BORDER_CORNER);
			g.setColor(bkg.darker());
			componentSize.width	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			componentSize.height	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			g.fillRoundRect(	HORIZONTAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								VERTICAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								componentSize.width,
								componentSize.height,
								BORDER_CORNER,
								BORDER_CORNER);
			// The face of the button keeps the background color
			g.setColor(bkg);
			componentSize.width	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			componentSize.height	-=	(2*INNER_BORDER_PIXEL_OFFSET);
			g.fillRoundRect(	HORIZONTAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								VERTICAL_BORDER_SPACING + 2*INNER_BORDER_PIXEL_OFFSET,
								componentSize.width,
								componentSize.height,
								BORDER_CORNER,
								BORDER_CORNER);
		}
	}
	
	/**
	 * Two outlines. For 100x40 the outer one is (0,0) 99x39 and the inner one (1,1) 97x37.
	 */
	private void drawFocusBorder(Graphics g, org.havi.ui.HVisible v)
	{
		if(v.getBordersEnabled())
		{
			Dimension componentSize = v.getSize();
			g.setColor((v.isEnabled() ? v.getForeground() : Color.gray));

			// Inner border foreground color
			g.drawRoundRect(	INNER_BORDER_PIXEL_OFFSET,
								INNER_BORDER_PIXEL_OFFSET,
								componentSize.width -( INNER_BORDER_PIXEL_OFFSET + BUTTON_3D_BORDER_SIZE ),
								componentSize.height -( INNER_BORDER_PIXEL_OFFSET + BUTTON_3D_BORDER_SIZE),
				BORDER_CORNER,
				BORDER_CORNER);

			// Outer border foreground color
			g.drawRoundRect(	0,
								0,
								componentSize.width -1,
								componentSize.height -1,
				BORDER_CORNER,
				BORDER_CORNER);
		}
	}

	/**
	 * Get the insets to be used for the component.
	 * Insets are the suggested space between the edge of the
	 * component and where text may be rendered.
	 *
	 * @param v the Visible for which to get the insets.
	 *
	 * @return a the insets used to render the component.
	 */
	public Insets getInsets(org.havi.ui.HVisible v)
	{
		Insets retInsets = null;
		
		if(v.getBordersEnabled())
		{
			retInsets = HSTATICTEXTINSETS;

			// Does the caller specify a HTextButton or HText derivation?
			if(v instanceof HTextButton)
			{
				retInsets = HTEXTBUTTONINSETS;
			}
			else if(v instanceof HText)
			{
				retInsets = HTEXTINSETS;
			}
		}
		else
		{
			retInsets = ZEROINSETS;
		}
		// The returned Insets are shared static instances; changing their fields would change the
		// insets of every component.
		return retInsets;
	}

	/**
	 * LookData class to be used to encapsulate state for the Look class
	 * Implements LookData callback for the button thread, taking on and off
	 * the override value.
	 */
	static class LookData implements ButtonPressThread.ButtonPresser
	{
		private boolean actionOverride = false;
		
		public synchronized void setButtonPressed(boolean value)
		{
			actionOverride = value;
		}
		
		public synchronized boolean getButtonPressed()
		{
			return(actionOverride);
		}
	}
	
	/**
	 * This method retrieves the lookData for this look, creating it on first use
	 */
	private LookData getLookData(HVisible v)
	{
		LookData getData = null;
		
		Object lookData  = null;
		// One LookData per visible under the HTextLook.class key. Whatever is stored under that
		// key must be a LookData, or the cast fails.
		lookData = v.getLookData(HTextLook.class);
		if (lookData == null)
		{
			getData = new LookData();
			v.setLookData(HTextLook.class, getData);
		}
		else
		{
			getData = ((LookData)lookData);
		}
		
		return(getData);
	}

	/**
	 * Get the default maximum size of the specified visible, this is not necessarily the
	 * maximum value permitted by any setMaximumSize() call.
	 *
	 * @param v the Visible for which to get the maximum size.
	 *
	 * @return a Dimension describing the maximum size.
	 */
	public Dimension getMaximumSize(org.havi.ui.HVisible v)
	{
		Insets borders = getInsets(v);
		Dimension retSize = new Dimension(0,0);
			
		// Does the visible component have a LayoutManager?  If so, use it to calculate a maximum size.
		HTextLayoutManager layoutManager = v.getTextLayoutManager();
		if((layoutManager != null) && (layoutManager instanceof org.havi.ui.HDefaultTextLayoutManager))
		{
			retSize = ((HDefaultTextLayoutManager)layoutManager).getMaximumSize(v);
		}
			
		// If there's been no sizing information gathered thus far, calculate the size
		if(retSize.equals(ZERODIMENSION))
		{
			// Get the size of the maximum string if there is one.
			Dimension maxStringSize = HToolkit.getMaxStringSize(v);
			
			// If there is a valid content size...
			if(maxStringSize.width > 0)
			{
				retSize.width	= maxStringSize.width + borders.left + borders.right;
				retSize.height	= maxStringSize.height + borders.top + borders.bottom;
			}
			else
			{
				// Without content the maximum is effectively unbounded at 32767 each way.
				retSize.width = Short.MAX_VALUE;	// 32767
				retSize.height = Short.MAX_VALUE;
			}
		}
		// If there IS content size information add the border info to it
		else
		{
			retSize.width	+= borders.left + borders.right;
			retSize.height	+= borders.top + borders.bottom;
		}

		return retSize;
	}	
	/**
	 * Get the minimum size of the specified visible.
	 *
	 * @param v the Visible for which to get the minimum size.
	 *
	 * @return a Dimension describing the minimum size.
	 */
	public Dimension getMinimumSize(org.havi.ui.HVisible v)
	{
		Insets borders = getInsets(v);
		Dimension retSize = new Dimension(0,0);
		
		// Does the visible component have a LayoutManager?  If so, use it to calculate a minimum size.
		HTextLayoutManager layoutManager = v.getTextLayoutManager();
		if((layoutManager != null) && (layoutManager instanceof org.havi.ui.HDefaultTextLayoutManager))
		{
			retSize = ((HDefaultTextLayoutManager)layoutManager).getMinimumSize(v);
		}
			
		// If there's been no sizing information gathered thus far, calculate the size
		if(retSize.equals(ZERODIMENSION))
		{
			// Get the size of the maximum string if there is one.
			Dimension maxStringSize = HToolkit.getMaxStringSize(v);
			
			// If there is a valid content size...
			if(maxStringSize.width > 0)
			{
				// Unlike the maximum and preferred sizes, the content-based minimum adds no
				// insets.
				retSize.width	= maxStringSize.width;
				retSize.height	= maxStringSize.height;
			}
			else
			{
				// Otherwise, fall back to the default size.
				Dimension defaultSize = v.getDefaultSize();
			
				// Is the default size set?
				if(!HVisible.NO_DEFAULT_SIZE.equals(defaultSize))
				{
					retSize.width	= defaultSize.width + borders.left + borders.right;
					retSize.height	= defaultSize.height + borders.top + borders.bottom;
				}
				else
				{
					// If no default size has been specified, get the smallest size possible...
					retSize.width	= MINIMUM_WIDTH;
					// The 20x20 floor is used without insets.
					retSize.height	= MINIMUM_HEIGHT;
				}
			}
		}
		// If there IS content size information add the border info to it
		else
		{
			retSize.width	+= borders.left + borders.right;
			retSize.height	+= borders.top + borders.bottom;
		}

		return retSize;
	}
	/**
	 * Get the preferred size of the visible.
	 *
	 * @param v the Visible for which to get the preferred size.
	 *
	 * @return a Dimension describing the preferred size.
	 */
	public Dimension getPreferredSize(org.havi.ui.HVisible v)
	{
		Insets borders = getInsets(v);
		Dimension retSize = new Dimension(0,0);
		
		// Fall back to the default size first
		Dimension defaultSize = v.getDefaultSize();

		// Is the default size set?
		if(!HVisible.NO_DEFAULT_SIZE.equals(defaultSize))
		{
			retSize.width	= defaultSize.width + borders.left + borders.right;
			retSize.height	= defaultSize.height + borders.top + borders.bottom;
		}
		else 
		{
			// No default size, so get the size for the actual component text.
			
			// Does the visible component have a LayoutManager?  If so, use it to calculate a preferred size.
			HTextLayoutManager layoutManager = v.getTextLayoutManager();
			if((layoutManager != null) && (layoutManager instanceof org.havi.ui.HDefaultTextLayoutManager))
			{
				retSize = ((HDefaultTextLayoutManager)layoutManager).getPreferredSize(v);
			}
			
			// If there's been no sizing information gathered thus far, calculate the size
			if(retSize.equals(ZERODIMENSION))
			{
				// Get the size of the maximum string if there is one.
				Dimension maxStringSize = HToolkit.getMaxStringSize(v);
			
				// If there is a valid content size...
				if(maxStringSize.width > 0)
				{
					// There's valid content size information so calculate the size
					retSize.width	= maxStringSize.width + borders.left + borders.right;
					retSize.height	= maxStringSize.height + borders.top + borders.bottom;
				}
				else
				{
					// Otherwise, just fall back to the component size.
					retSize = v.getSize();
				}
			}
			// If there IS content size information add the border info to it
			else
			{
				retSize.width	+= borders.left + borders.right;
				retSize.height	+= borders.top + borders.bottom;
			}
		}
		return retSize;
	}
	/**
	 * Indicate if the visible has an opaque background.
	 *
	 * @param v the Visible for which to get the opaqueness.
	 *
	 * @return true if the component's background mode is BACKGROUND_FILL; false otherwise.
	 */
	public boolean isOpaque(org.havi.ui.HVisible v)
	{
		if(v.getBackgroundMode() == HVisible.BACKGROUND_FILL)
		{
			return(true);
		}
		else
		{
			return(false);
		}
	}

	/**
	 * The method showLook() renders the visible: background, borders and then content.
	 *
	 * @param g the graphics context to use.
	 * @param v the visible to render.
	 * @param state the view state of the visible, used to determine the rendering method appropriate
	 *			for each view state.
	 */
	public void showLook(Graphics g, HVisible v, int state)
	{
		if(((v != null) && (g != null)))
		{
			// Background first, then borders, then content, so the content is drawn over both.
			fillBackground(g, v, state);
			renderBorders(g, v, state);
			renderVisible(g, v, state);
		}
	}

	/**
	 * Called when the visible has changed so that the look can update itself.
	 * @param v the Visible which has changed.
	 * @param changes the HChangeData values describing the changes that have been made. If this is
	 * null, all possible values have changed.
	 */
	
	public void widgetChanged(HVisible v, HChangeData[] changes)
	{
		int i = 0;
		if(changes != null)
		{
			while (i < changes.length)
			{
				switch (changes[i].hint)
				{
					case HVisible.TEXT_CONTENT_CHANGE:
						// The data holds the affected state first; repaint only if it is shown now
						int state = ((Integer)((Object[])(changes[i].data))[0]).intValue();
						/* If there is no text content registered for the current state, that's ok -
						   this case is handled in the methods that render the visible */
						if ((state == v.getInteractionState()) || (state == HState.ALL_STATES)) {
							
							v.repaint();
						}
						break;
					case HVisible.STATE_CHANGE:
	    		    {	
						// A button entering an actioned state is shown pressed for a while
						if (v instanceof HTextButton)
						{
							// The interaction state is read now, so only a button currently in an
							// actioned state is handed to the press thread.
							if ((v.getInteractionState() & HState.ACTIONED_STATE_BIT) == HState.ACTIONED_STATE_BIT)
							{
								// The thread is null when no exact HTextLook has been constructed
								// yet.
								if (buttonPressThread != null)
								{
									buttonPressThread.buttonPressed(v,getLookData(v));
								}
							}
						}
						
						// Re-render the visible
						v.repaint();
						break;
		    		}
					case HVisible.BORDER_CHANGE:
						// Every entry except a hint-0 entry for a state not currently shown causes
						// its own repaint, so one call may request several repaints.
						v.repaint();
						break;
					default:
						v.repaint();
						break;
				}
				i++;
			}
		}
		else
		{
			// A null array means everything changed, so a single repaint covers it.
			v.repaint();
		}
	}

	/**
	 * Renders an <code>HTextButton</code>, drawing it pressed while the button press thread
	 * holds the action override.
	 */
	private void renderHTextButton(Graphics g, org.havi.ui.HVisible v, int state)
	{
		Insets borders = getInsets(v);

		HTextLayoutManager layoutManager = v.getTextLayoutManager();
		
		// ts selects the text and appearance, while state is still used for the focus bit below.
		int	ts	=	state;
		boolean buttonPressDetected = false;
	
		LookData getData = getLookData(v);
		
		// If the button is currently in the 'down' appearance state...
		// ...override the view state with the matching actioned state
		if (getData.getButtonPressed() == true)
		{
			if (v.isEnabled()){
				if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT){
					ts	= HState.ACTIONED_FOCUSED_STATE;
				}else{
					ts	= HState.ACTIONED_STATE;
				}
			}else{
				if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT){
					ts	= HState.DISABLED_ACTIONED_FOCUSED_STATE;
				}else{
					ts	= HState.DISABLED_ACTIONED_STATE;
				}
			}
			buttonPressDetected = true;
		}
		
		String renderingText = v.getTextContent(ts);
		
		// Find the best match for the text string to be rendered
		while(renderingText == null)
		{
			if (ts != HState.NORMAL_STATE)
			{
				ts = HToolkit.getFallBackState(ts);
				renderingText = v.getTextContent(ts);
			}
			else
			{
				// no hope - avoid an endless loop.
				break;
			}
		}
		
		if(buttonPressDetected == true)
		{
			if(v.getBackgroundMode() == HVisible.BACKGROUND_FILL){
				drawButtonDown(g, v);
			}
			g.setColor((v.isEnabled() ? v.getForeground() : Color.gray));
			if ((renderingText != null) && (layoutManager != null))
			{
				// For button insets of 6 this gives (8,8,4,4), so the pressed text shifts 2 pixels
				// right and down.
				layoutManager.render(renderingText, g, v, new Insets(	borders.top + VERTICAL_BORDER_SPACING,
																		borders.left + HORIZONTAL_BORDER_SPACING,
																		borders.bottom - VERTICAL_BORDER_SPACING,
																		borders.right - HORIZONTAL_BORDER_SPACING));
			}
		}
		else
		{
			if(v.getBackgroundMode() == HVisible.BACKGROUND_FILL){
				drawButtonUp(g, v);
			}
			
			// Render the text
			g.setColor((v.isEnabled() ? v.getForeground() : Color.gray));
			if (renderingText != null)
			{
				if (layoutManager != null)
				{
					layoutManager.render(renderingText, g, v, borders);
				}
			}
		}
		
		// If there's focus, render some border artwork.
		if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)
		{
			// Drawn again because the button face painted above covers the border that
			// renderBorders drew earlier.
			drawFocusBorder(g, v);
		}

	}
	
	/**
	 * HTextLook has no instance fields, so a clone holds no state of its own. It does not run the
	 * constructor and never starts a thread.
	 */
	public final Object clone() throws CloneNotSupportedException
	{
		return(super.clone());
	}
}
