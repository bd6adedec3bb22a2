package org.havi.ui;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class TextRenderer {
	              
    /**
     *  The area that this renderer will draw into
     */    
    private Rectangle area = new Rectangle();   
    
    /**
     *  The Line representation(s) of this text
    */
    private Line[] lines = new Line[0];
    
    /**
    * The height of the font passed in
    */
    private int fontHeight = 0;
    
    /**
    * The distance between the top of the text and the baseline
    */
    private int baseLineCorrection = 0;
    
    /**
     * This is the string appended to text that is too long to fit in the
     * available lines.
     */
    private static final String ELLIPSIS = " ...";
    
    /**
     * precalulated length of the ellipsis for the given font
    */
    private int ellipsisPixelWidth = 0;
        
    /**
     * Average number of characters per line - used when determining whether
     * to look for a space when we have to decide where a line should break 
     */
    private int avCharsInLine = 0;
    
    /**
     * The width of a space character
     */
    private int spacePixelWidth = 0;
	    
    /**
     * This is the average width of a character, used to work out
     * the average number of characters per line.
     * */
    private int avCharWidth = 0;
    
    /**
     * Cached length of the text
     */
	private int strLength = 0;
    
    /**
     * The renderers fontMetrics
     */
    private FontMetrics fontMetrics;

    /**
     * The vertical alignment of this
     */
    private int vAlignment = TOP_ALIGN;

    /**
     * The horizontal alignment of this
     */
    private int hAlignment = LEFT_ALIGN;
    
    /**
     * Number of lines to offset the visible part of this (used to show 
     * carret for example)
     */
	private int scrolledLines = 0;
    
    /**
     * The text to render
     */
    private String text = "";

    /**
     * This class is used to control a Caret - 
     */
    private Caret caret = null;

    /**
     * Does this instance support a Caret
     */
    private boolean useCaret = false;
    
    /**
     * Reused for every line instead of creating a new one each time
     */
	private Rectangle lineArea = new Rectangle();
    
    /**
     * When true, words are extracted several at a time for speed; it is
     * switched off while laying out horizontally justified text so that
     * every word is handled separately.
     */
    private boolean optimiseLayout = true;
    
    /*
     * Alignment constants
     */
    public final static int LEFT_ALIGN = 0;
    /**
     * Horizontal values use the two low bits and vertical values the next two, so one of each fits
     * in a single int without overlap.
     */
    public final static int RIGHT_ALIGN = 2;
    public final static int CENTER_HORIZONTAL = 1;
    public final static int HORIZONTAL_JUSTIFY = 3;
    public final static int TOP_ALIGN = 0;
    public final static int BOTTOM_ALIGN = 8;
    public final static int CENTER_VERTICAL   = 4;
    public final static int VERTICAL_JUSTIFY = 12;

	
	/**
	* Convenience constructor calling initialise method and 
	* creating a Caret (if required)
	*/
    public TextRenderer(FontMetrics metrics, 
    					Rectangle aRect, 
    					String t, 
    					int hAlign, 
    					int vAlign, 
    					boolean useCaret) 
	{
		this.useCaret = useCaret;
		// The caret must exist before initialise, because layout positions it and
		// calculateScrolledLines uses it.
		if (this.useCaret) caret = new Caret();

		initialise(metrics, aRect, t, hAlign, vAlign);
	}
    
  	/**
  	 * Convenience constructor allowing client to ignore having to
	 * pass boolean for using Caret (i.e. false)
	 * @see org.havi.ui.TextRenderer$Caret
  	 */
    public TextRenderer(FontMetrics metrics, Rectangle aRect, String t, int hAlign, int vAlign) 
	{
		this(metrics,aRect,t,hAlign,vAlign,false);
    }

    /**
     * Sets up the renderer. A full relayout of the text takes place when
     * the font or the area has changed, and only then are the given
     * alignments applied. Otherwise only the lines affected by changes to
     * the text are laid out again.
     * 
     * @see java.awt.FontMetrics
     * @see java.awt.Rectangle
     */
    public void initialise(FontMetrics metrics, Rectangle aRect, String thetext, int hAlign, int vAlign) 
	{
		// check what has changed
        //
		boolean fontDiff = false;
		boolean areaDiff = false;
        // A null font, or no font yet, counts as a change; only a non-null font replaces the font
        // values below.
        if ((fontMetrics == null) || (metrics == null) || (!metrics.getFont().equals(fontMetrics.getFont()))) 
		{
            fontDiff = true;
        }
		// area starts as an empty rectangle, so an empty aRect on the first call does not count as
		// a change.
		if (!aRect.equals(area))
		{
			areaDiff = true;
		}	

		// if the font has changed, recalculate the font dependent values
		//
		if (fontDiff && (metrics != null))
		{
            fontMetrics = metrics;
			fontHeight = fontMetrics.getHeight();
			baseLineCorrection = fontMetrics.getAscent();
            spacePixelWidth = fontMetrics.charWidth(' ');
            ellipsisPixelWidth = fontMetrics.stringWidth(ELLIPSIS);
            avCharWidth = fontMetrics.stringWidth("f");            
		}
		
		if (areaDiff)
		{
			area.setBounds(aRect);
            // This needs avCharWidth from a font; e.g. width 200 and an "f" of 4 pixels give 50
            // chars. The font block runs first, so when a font and an area change together the new
            // width is used.
            avCharsInLine = (area.width / avCharWidth);			
		}
		
		// if nothing but the text may have changed, only relayout what is needed
		//
        if (!fontDiff && !areaDiff)
		{
			// check area
            if ((aRect.width <= 0) || (aRect.height <= 0))
			{
				lines = new Line[0];
			}
			else
			{
				// Work out where exactly the theText is different ...
				//
				int strDiff = getFirstChangedChar(this.text,thetext,0,0);
			
				// if different we can now do something about it ...
				//
				if (strDiff != -1) 
				{
					// if text length been modified 
					//
					int newLength = thetext.length();
					boolean oneCharInserted = false;
					boolean oneCharDeleted = false;
				
					// see if exactly one char was inserted or deleted
					//
					if (useCaret) 
					{
						if (newLength == (strLength+1)) 
						{
							// Old text from strDiff matching new text from strDiff+1 means exactly
							// one char was inserted at strDiff. For example, "abc" to "abXc" gives
							// strDiff 2, and "c" matches "c".
							oneCharInserted = (getFirstChangedChar(this.text,thetext,strDiff,strDiff+1) == -1);
						}
						else if (newLength == (strLength-1)) 
						{
							// The mirror test, for exactly one char deleted at strDiff, e.g.
							// "abXc" to "abc".
							oneCharDeleted = (getFirstChangedChar(this.text,thetext,strDiff+1,strDiff) == -1);
						}
					}
				
					// all seems to be well, so go ahead and do a 'soft' modification
					//
					strLength = newLength;
					// disable multiple word extraction for justified text
					optimiseLayout = !(hAlignment == HORIZONTAL_JUSTIFY);

					if (oneCharDeleted || oneCharInserted)
					{
						char c = ' ';
						// this.text still holds the old text here, so a deleted char is read from
						// it before layoutTextAfterSingleCharChange replaces it.
						c = (oneCharInserted)? thetext.charAt(strDiff) : this.text.charAt(strDiff);
						layoutTextAfterSingleCharChange(thetext,oneCharInserted,strDiff,c);
						optimiseLayout = true;
					}
					else
					{	
						int ln = getLineIndex(strDiff);
						// A change that lies past every laid-out line, such as beyond truncated
						// text, is relaid from the last line.
						ln = (ln == -1)?lines.length-1:ln;
						layoutText(thetext,ln);
						optimiseLayout = true;
					}									
				}
			} 
		}
		else // if attributes other than text have changed, do a full relayout
		{
			this.vAlignment = vAlign;
			this.hAlignment = hAlign;
			// With an empty area, no lines are kept, and text and strLength keep their previous
			// values.
			if ((area.width <= 0) || (area.height <= 0))
			{
				lines = new Line[0];
			}
			else
			{
				this.text = thetext;
				strLength = this.text.length();
				// disable multiple word extraction for justified text
				optimiseLayout = !(hAlignment == HORIZONTAL_JUSTIFY);
				layoutAllText();
				optimiseLayout = true;
			}
		}

		// Layout can move the caret, so the scroll offset is recomputed after every call.
		calculateScrolledLines();
		
	}	 

	/**
	 * Layout all text from scratch
	 */
    private void layoutAllText() 
	{
        layoutText(text,0);
    }
    
	/**
	 * Lay out the specified text into lines, starting at the specified
	 * lineIndex.
	 */ 
    private void layoutText(String theText, int startingLineIndex) 
	{
		text = theText;
	
    	// replace tabs and carriage returns
		//
	    String str = filterString(text);
		
		// determine how many lines we are dealing with
		// (but dont use this if a caret has been asked for)
		//     	
		int numLines = Math.max(1,area.height / fontHeight);
        
		// layout all the lines in the string until u run out of room, or until u get to end str
		//
		int startChar = 0;
		Line l = null;
		
		int counter = startingLineIndex;

		if (startingLineIndex != 0) 
		{
			if (startingLineIndex < lines.length)
			{
  				startChar = lines[startingLineIndex].getHomeIndex();
			}
		}
		
		if (strLength > 0) 
		{
			while (startChar < strLength) 
			{ 
				// Without a caret, only the lines that fit are laid out; e.g. area height 50 and
				// font height 12 give 4 lines. With a caret, all text is laid out so it can be
				// scrolled. numLines is at least 1 even when the area is shorter than one line.
				if ((!useCaret) && (counter >= numLines))
				{
					break;
				}
			
				l = getLine(counter,startChar); 
            	startChar = l.extractNextLine(str,startChar);
            	counter++;
			}
			if (startChar > 0)
			{
				// Text ending in a newline gets an extra empty line, so the caret has somewhere to
				// sit after it.
				if ((startChar == strLength) && ((useCaret) || (counter < numLines)) && (str.charAt(strLength-1) == '\n'))
				{
					l = addBlankLine(counter,strLength);
					counter++;
				}
			}
		}
        else
        {
        	// Empty text still gets one blank line, so alignment and the caret have a line to use.
        	l = addBlankLine(counter,0);
            counter++;
        }
		
		// clear down any subsequent extra lines that may exist and which we no longers want
		// (could happen if text feed looses a line)
		//
		removeLines(counter,lines.length-1);
		
		// Handle truncation of last line (if required)
		// (only truncate is there is no caret active)
		//
		if ((!useCaret) && (startChar < strLength) && (l != null))
		{
		    // This runs only when text is left over and no caret is used; l is the last laid-out
		    // line. Alignment is reapplied because truncate changes the line's stringLength.
		    l.truncate();
			l.setHAlign(hAlignment);
		}

		// these things always need to be carried out whenever a layout takes place ...
		//
		setVAlign(vAlignment);

		if (useCaret) 
		{
			// This is done after setVAlign because getCaretPos reads each line's yOffset.
			caret.positionCaret();
		}

    }
    
    /**
     * Replaces tabs with spaces and carriage returns with newlines.
     */
    private String filterString(String theText)
    {
    	String str = theText;
    	if (str.indexOf('\t') != -1) 
		{
            // Both replacements swap one char for one char, so indexes into the filtered string
            // match indexes into the stored text. A "\r\n" pair becomes two newlines, which is an
            // empty paragraph.
            str = str.replace('\t',' ');
		}
        if (str.indexOf('\r') != -1) 
		{
            str = str.replace('\r','\n');
		}
		return str;
    }

    /* 
	 * Relayout only the lines affected by the change of a single char
	 * 
	 * @param newText The new text to draw
	 * @param added Whether text was added or not
	 * @param changedIndex The position where the changed text started
	 * @param changedChar The char that has been added, deleted
	 */ 
	private void layoutTextAfterSingleCharChange(String newText, boolean added, int changedIndex, char changedChar)
	{
		String str = newText;

        // if empty just do a quick relayout of the complete layout manager
		//
		if (str.length() == 0)
		{
			layoutText(str,0);
		}
		else // it's a little more involved than that!
		{
			//layout relevant lines
			//
			if (changedIndex == (str.length()-((added)?1:0)))
			{
                int startFinalLine = Math.max(0,lines.length-((added)?1:2));
				layoutText(str,startFinalLine);
			}
			else
			{
				text = str;
				String filtered = filterString(str);
				
				int ln = getLineIndex(changedIndex);
				ln = (ln == -1)?lines.length-1:ln;

				// calc the length of things to layout
				int startLn = Math.max(0,ln-1);
				int startChar = lines[startLn].getHomeIndex();
			
				// calculate where the last char must be
				//	 
				int endLn = calculateEndLine(ln,added,changedChar);
				int adj = ((added)?1:-1);
				// This is where the paragraph ends in the new text: one char later after an
				// insert, one earlier after a delete.
				int endPoint = lines[endLn].getEndIndex()+adj;
					
				// see if u've got to delete some lines
				//	
				int newLastLnIndex = endLn;
				int currentLnIndex = startLn;
						
				while (currentLnIndex <= newLastLnIndex)
				{
					// by the looks of things the text been shortened from the last text, delete stuff
					//
					if (startChar > endPoint) 
					{
						// clear down any subsequent extra lines that may exist and which we no longers want
						// (could happen text feed looses a line)
						//
						removeLines(currentLnIndex,newLastLnIndex);
						newLastLnIndex = currentLnIndex-1;						
						break; // all done 
					}
					startChar = lines[currentLnIndex].extractNextLine(filtered,startChar);
                	currentLnIndex++;
				}

				// see if u've got to add some lines
				//	
				while (startChar <= endPoint)
				{
					Line newLn = new Line(area.width,startChar);
            		startChar = newLn.extractNextLine(filtered,startChar);
					newLastLnIndex++;
					insertLine(newLastLnIndex,newLn);
				}				
								
				// update linenumbers of remaining lines (if they exist)
				//
				for (int i = newLastLnIndex+1; i < lines.length; i++)
				{
					// Lines after the paragraph keep their layout and only their char indexes
					// move. For example, a line starting at 100 starts at 101 after an insert
					// earlier in the text.
					lines[i].shiftIndexes(adj); 
				}			
				
				// these things always need to be carried out whenever a layout takes place ...
				//
				setVAlign(vAlignment);
				if (useCaret) 
				{
					caret.positionCaret();
				}	
				
			}				
		}
	}
	
	/**
	 * Finds the last line of the paragraph affected by a single char change
	 * (a deleted newline joins two paragraphs)
	 */
	private int calculateEndLine(int startLn, boolean added, char c)
	{
		int ln = startLn;
		// A deleted newline merges this paragraph with the next, so the first paragraph end is
		// passed over and the search stops at the second. If no line ends a paragraph, the last
		// line is returned.
		boolean noTrunc = (!added && (c == '\n'));
		for (int i = ln; i < lines.length; i++)
		{
			ln = i;
			if (lines[ln].endOfParagraph)
			{
				if (!noTrunc) break; else noTrunc = false;
			} 
		}
		return ln;
	}
	
	/**
	 * Returns the line at lineNum, reusing an existing line or
	 * appending a new one.
	 */	 
	private Line getLine(int lineNum, int homeIndex)
	{
		Line l = null;
		// Existing Line objects are reused during relayout. A new line is always appended at the
		// end whatever lineNum is, so callers must ask for indexes in sequence.
		if (lineNum < lines.length)
		{
			l = lines[lineNum];
			l.resetData(area.width,homeIndex);
		}
		else
		{
			l = new Line(area.width,homeIndex);
			
			Line [] newArray = new Line[lines.length+1];
			System.arraycopy(lines,0,newArray,0,lines.length);
			newArray[newArray.length-1] = l;
			lines = newArray;
		}
		return l;
	}
			 
	/**
	 * A crude function for branding the current location with 
	 * a blank line
	 */
	private Line addBlankLine(int lineNum, int homeIndex)
	{
		Line l = getLine(lineNum,homeIndex);
    	l.clearWords();
		return l;
	}
	
	/**
	 * A function for placing a line in the array at a given spot
	 */
	private void insertLine(int insertPoint, Line l)
	{
		Line [] newArray = new Line[lines.length+1];				
		System.arraycopy(lines,0,newArray,0,insertPoint);
		newArray[insertPoint] = l;
		System.arraycopy(lines,insertPoint,newArray,insertPoint+1,lines.length-insertPoint);				
		lines = newArray;
	}

	/**
	 * A function for removing the lines from startIndex to endIndex
	 * by copying the rest into a smaller array
	 */    
    private void removeLines(int startIndex, int endIndex)
    {
    	if (startIndex <= endIndex)
    	{
        	// The range is inclusive; when it reaches the end, the array is simply cut to
        	// startIndex entries.
        	if (endIndex >= lines.length-1)
        	{
        		Line [] newArray = new Line[startIndex];
        		System.arraycopy(lines,0,newArray,0,startIndex);
        		lines = newArray;
        	}
        	else
        	{
    			int count = endIndex-startIndex+1;
            	Line [] newArray = new Line[lines.length-count];
            	System.arraycopy(lines,0,newArray,0,startIndex);
            	System.arraycopy(lines,startIndex+count,newArray,startIndex,newArray.length-startIndex);
    			lines = newArray;
        	}
    	}
    }
	
	/**
	 * Returns the index of the first char in a string that is different to
	 * the corresponding char in a different string, or -1 if none
	 */    
    private int getFirstChangedChar(String s1, String s2, int s1Index, int s2Index)
    {
		
    	int index = 0;		
		int l1 = s1.length();
		int l2 = s2.length();
		
		// Either start index out of range returns 0, not -1, so callers testing for -1 treat it as
		// a change from the start. An empty old text therefore counts as changed from index 0.
		if ((s1Index >= 0) && (s2Index >= 0) && (s1Index < l1) && (s2Index < l2))
		{
			// compare to see which is the shortest
			//
			index = -1; 
			
			int maxL = (l1-s1Index);						
			for (int i=0; i < maxL; i++)
			{
				if ((s2Index+i) < l2)
				{
					if (s1.charAt(s1Index+i) != s2.charAt(s2Index+i)) 
					{
						index = s1Index+i;
						break;
					}
				}
				else
				{
					index = s1Index+i;
					break;
				}
			}
		
			// indicate difference of length if signficant
			//
			if ((index == -1) && ((s2Index+maxL) < l2))
			{
				// s1 matched a prefix of s2, so the first extra char of s2 is the difference, e.g.
				// "ab" against "abc" gives 2.
				index = (s2Index+maxL);
			}
		}
		return index;
    }
    
    /**
     * Returns the index of line which contains the specified charIndex
     */
    private int getLineIndex(int charIndex)
    {
    	int index = -1;
		if (lines.length > 0)
		{
    		for (int i = 0; i < lines.length; i++)
    		{
    			if (lines[i].charInLine(charIndex)) 
    			{
    				index = i; 
    				break;
    			}
    		}
		}
    	return index;
    }
    
    ///////////////////////////////////////////////////////////////////////////    
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Specify the horizontal alignment of this text - can change dep on
     * what has previously happened to the data
     */
    public void setHAlign(int hAlignment) 
	{
		// if the 'layout' code has changed from anything other than
		// HORIZONTAL_JUSTIFY then you've got yourself a re-layout!
		//
		if ((hAlignment == HORIZONTAL_JUSTIFY) && (this.hAlignment != HORIZONTAL_JUSTIFY))
		{
			// disable multiple word extraction for justified text
			optimiseLayout = false;
			// hJustify spreads spare pixels between Word objects. A Word built by multiple-word
			// extraction holds several words that cannot be spread apart, so the text is relaid
			// with one word per Word.
			layoutAllText();
			optimiseLayout = true;
		}

        this.hAlignment = hAlignment; 
    
        for (int i = 0; i < lines.length; i++) 
		{
            lines[i].setHAlign(hAlignment);
		}    
    }
    
    /**
     * Specify the vertical alignment of this text
     */
    public void setVAlign(int vAlignment)
	{
		this.vAlignment = vAlignment;
        
        switch (vAlignment)
		{
			case TOP_ALIGN : 	alignTop(0);
            				   	break;
			case BOTTOM_ALIGN : alignBottom();
            				  	break;
			case CENTER_VERTICAL : 	alignMiddle();
            				   	break;	
			case VERTICAL_JUSTIFY : vJustify();
            				  	break;
		}
	}
	
	/**
	 * Utility function for aligning to top and starting at a given point
	 */
	private void alignTop(int startY)
	{
		int yOffset = startY;
		
        for (int i=0; i < lines.length; i++)
		{
			lines[i].setYOffset(yOffset);
			yOffset += fontHeight;
		}
	}
	
	/**
	 * Utility function for aligning to bottom
	 */
	private void alignBottom()
	{
		// This is negative when the lines overflow; e.g. height 30 with four 12-pixel lines gives
		// -18, so the last line still ends at the bottom.
		alignTop(getBlankSpace());
	}

	/**
	 * Utility function for aligning to centre
	 */
	private void alignMiddle()
	{
		int lineCount = lines.length;
		int h = fontHeight;
		
		// Only as many lines as fit in the area count toward the height. With area height 50 and
		// font height 12, two lines give h 24 and offset 13, while six lines stop at 48 and give
		// offset 1.
		for (int i = 1; i < lineCount; i++)
		{	      	
			if ((h+fontHeight) > area.height) break;
			h += fontHeight;
		}
		h = (area.height-h)/2;
		alignTop(h);
	}

	/**
	 * Utility function for aligning from top to bottom with uniform spacing
	 */
	private void vJustify()
	{
		// create evenly spaced blank space
		//
		int lineCount = lines.length;
		int extraPerL = 0;
        int extraSpace = 0;
		int y = 0;
		
		int blank = Math.max(0,area.height - (lineCount*fontHeight));
		// A single line gets no extra spacing and stays at the top.
		if (lineCount > 1)
		{
			extraPerL = blank/(lineCount-1);
			// These are the pixels left over by the integer division; they go one each into the
			// first gaps. For example, height 101 with three 20-pixel lines gives blank 41, 20 per
			// gap and 1 left over, so the offsets are 0, 41 and 81.
			extraSpace = area.height - ((lineCount*fontHeight)+(extraPerL*(lineCount-1)));
		}		

		// align accordingly
		//	
        for (int i=0; i < lines.length; i++)
		{
			lines[i].setYOffset(y);
			y+=fontHeight+extraPerL;
			if (extraSpace > 0)
			{
				y++;
				extraSpace--;
			}
		}
	}

    /**
     * Returns number of extra pixels left at bottom when text
     * is normally drawn top left justified
     */    
    private int getBlankSpace()
	{
		return area.height - (lines.length*fontHeight);
	}

	
	/**
	 * Render the text
	 */
	public void render(FontMetrics metrics, Rectangle aRect, String theText, Graphics g) 
    {
		// initialise relays only what changed, so with unchanged arguments no text is laid out
		// again.
		initialise(metrics, aRect, theText, hAlignment, vAlignment);
		render(g);
	}

	/**
	 * Render the laid out lines to the graphics context.
	 */
	public void render(Graphics g)
	{

		int numLines = lines.length;
		
		int scrollOffset = scrolledLines * fontHeight;		
        for (int i=0; i < numLines; i++)
		{
        	lines[i].getArea(lineArea);
          	
        	// if aint all visibile within container then dont draw it
        	//
    		if (((lineArea.y+lineArea.height) > (area.y+area.height)) && 
    			(area.height >= fontHeight))
        	{
        		// Drawing stops at the first line whose bottom passes the area's bottom. When the
        		// area is shorter than one line, this test and the next are off, so every line is
        		// drawn.
        		break;
        	}
        	
        	// skip lines scrolled above the top of the container
        	// (unless the container is smaller than a line)
        	//                 	
    		if ((lineArea.y < area.y) && (area.height >= fontHeight)) continue;
                	
			// The line adds its own yOffset. The scroll offset is the same one getArea uses, so
			// the visibility tests match where the line is drawn.
			lines[i].render(area.x,area.y-scrollOffset,g);
		}    
		if (useCaret) caret.draw(g);
	}	
	
	 
	/**
	 * Calculates the number of lines to offset rendering due to caret movement
	*/	
	private void calculateScrolledLines()
	{
		if (useCaret)
		{
			// work out whether lines need to be scrolled
			//
			caret.doCaretLayout();
			// getRect returns the caret's own rectangle, so each doCaretLayout inside the loops
			// below updates rect. The loop conditions therefore see the new position after every
			// one-line scroll.
			Rectangle rect = caret.getRect();
			if ((rect.y + rect.height) > (area.y + area.height))
			{
				while ((rect.y + rect.height) > (area.y + area.height))
				{
					scrolledLines++;
					caret.doCaretLayout();
				}
			}
			else if (rect.y < area.y)
			{
				while (rect.y < area.y)
				{			
					scrolledLines--;
					caret.doCaretLayout();
				}
			}
		}
	}
    
    /**
     * The area used by this text renderer
     * @return the area
     */
    public final Rectangle getArea() 
	{
        return area;
    }

	/**
	 * Does this renderer support a caret
	 * @return The boolean indicating if there is a caret
	 */
	public final boolean getUseCaret() 
	{
		return useCaret;
    }

	/**
	 * How many lines is this text divided into?
	 * @return the number of lines
	 */
	public final int getNumLines() 
	{
		return lines.length;
    }
	
	/**
	 * How many lines is this text scrolled by?
	 * @return the number of lines
	 */
	public final int getScrolledLines() 
	{
		return scrolledLines;
	}

	/**
	 * Whats the height of a line?
	 * @return the number of pixels
	 */
	public final int getLineHeight() 
	{
		return fontHeight;
	}

	/**
	 * Return array of soft linebreak character positions
	 * @return the array of soft linebreak positions
	 */
	public int[] getSoftLineBreakPositions() 
	{
		int [] brkPos = new int[lines.length];
		for (int i = 0; i < lines.length; i++)
		{
			brkPos[i] = lines[i].getHomeIndex();
		}
		return brkPos;
	}
    
	/**
	 * Return array of soft linebreak character positions for  
	 * all visible lines  
	 * @return the array of soft linebreak positions
	 */
    public int[] getVisibleSoftLineBreakPositions() 
    {
        int first = -1;
        int last  = 0;

        int numLines = lines.length;
        for (int i=0; i < numLines; i++)
        {
            lines[i].getArea(lineArea);
            // first is the first line not scrolled above the top; last is the last line before one
            // passes the bottom. If no line lies at or below the top, an empty array is returned.
            if ((lineArea.y >= area.y) && 
                (first == -1))
            {
                first = i;
            }
            
            // stop at the first line not fully visible within the container
            //
            if ((lineArea.y+lineArea.height) > (area.y+area.height)) break;
            
            last = i;
        }
        
        // Now can get break positions for all the lines
        //
        int [] brkPos = null;

        if (first == -1) 
        {
            brkPos = new int[0];
        }
        else
        {
            brkPos = new int[last-first+1];
            for (int i=first; i <= last;  i++)
            {
                brkPos[i-first] = lines[i].getHomeIndex();
            }
        }
        return brkPos;
    }
	
	/**
	 * Turn the caret on or off. Does not check that useCaret is true,
	 * so callers should check it before using this.
	 * @param isActive whether the caret is drawn
	 */
	public void setCaretActive(boolean isActive) 
	{
		caret.setActive(isActive);
	}
	
	/**
	 * Return the carets rectangle - useful for repainting
	 */
	public Rectangle getCaretRect()
	{
		return caret.getRect();
	}
	
	/**
	 * Return the char index on the next line down, keeping the caret's x
	 * position. Returns the current index if there is no next line.
	 */
	public int getCharPosNextLine()
	{
		return caret.getCharPosNextLine();
	}
	
	/**
	 * Return the char index on the previous line, keeping the caret's x
	 * position. Returns the current index if there is no previous line.
	 */
	public int getCharPosPreviousLine()
	{
		return caret.getCharPosPreviousLine();
	}
	
	/**
	 * Return the char index best matching the caret's x position on the
	 * line that contains the given char index
	 */
	public int getCharPosForLine(int lineIndex)
	{
		return caret.getCharPosForLine(lineIndex);
	}
	
	/**
	 * Takes a character index and sets the caret to that place on the screen.
	 */
	public void setCaretCharPosition(int charIndex)
	{
		caret.setCharPosition(charIndex);
	}
	
	/**
	 * Returns the caret's  current  line position
	 */
	public int getCurrentLine()
	{
		return caret.getCurrentLine();
	}
	    
    /////////////////////////////////////////////////////////////////////////////////////
    // NESTED CLASSES
    /////////////////////////////////////////////////////////////////////////////////////
    
   /**
    * A single laid out line of text, holding the words on it, its
    * character range and its alignment offsets.
    */
	class Line 
    {
        
        /**
         * Ordered array of words determining the line divisions
         * stored here along with the justified width on the line
         */
        private Word[] words;
        
        /**
         * Linenumber start and end char
         */
        private int firstIndex;
        private int lastIndex;
        
        /**
         * The yOffset used for alignment of this line
         */        
        private int yOffset = 0;

		/**
		 * Natural line width based on container width
		 */
		private int lineWidth = 0;
		
		/**
		 * Whats the aggregate length of the words when displayed in this font
		 */
		private int stringLength = 0;
		
		/**
		 * Whether this line ends a paragraph
		 */
		private boolean endOfParagraph = true;
        
		/**
		 * IMPORTANT! Constructors must be lightweight as they get asked 
		 * for for every layout pass and every line pass.
		 */
        Line(int width, int homeIndex) 
		{
			resetData(width,homeIndex);
            clearWords();
        }

		/**
		 * Reset the data to default state
		 */        
        public void resetData(int width, int homeIndex) 
		{
			firstIndex = homeIndex;
            lastIndex = homeIndex;
			yOffset = 0;
			lineWidth = width;
			stringLength = 0;
			endOfParagraph = true;
		}
        
        public void clearWords()
        {
            words = new Word[0];
        	// The line starts with one empty Word, so a line always holds at least one Word.
        	// getEndCaretPos and truncate read words[words.length-1].
        	addWord(0,new Word(firstIndex));
        }
		
		/**
		 * Shift these indexes by adj
		 */ 
		public void shiftIndexes(int adj)
		{
			firstIndex += adj;
			lastIndex += adj;
        	for (int i = 0; i < words.length; i++) 
            {
                words[i].shiftIndexes(adj);
        	}
		}

		/**
		 * Array list add
		 */ 
        private int addWord(int counter, Word w)
        {
			// When counter is inside the array, the slot already holds w, because getWord handed
			// out words[counter] itself, so only the counter moves on. A Word not obtained from
			// getWord would not be stored here.
			if (counter >= words.length)
            {
                Word [] newWords = new Word[words.length+1];
				System.arraycopy(words,0,newWords,0,words.length);
				newWords[newWords.length-1] = w;
				words = newWords;
			}
			return counter+1;        		               
        }

		/**
		 * Sets the natural line width based on container width
		 */
		public void setWidth(int width)
		{
			lineWidth = width;
		}
		
		/**
		 * Cuts the end of this line off and appends an ellipsis
		 */
		public void truncate()
		{
			// This is the free space in pixels to the right of the text.
			int remainingBeyond = lineWidth - stringLength;
			int endWordIndex = words.length-1;
			Word truncatedWord = words[endWordIndex];
			
			// If there's room for an ellipsis then it's not as hard as we think ...
			//
			if (remainingBeyond >= ellipsisPixelWidth)
			{
				// There is room, so the ellipsis is appended to the last word as it stands.
				truncatedWord.wordText = truncatedWord.wordText+ELLIPSIS;	
				truncatedWord.pixelWidth = fontMetrics.stringWidth(truncatedWord.wordText);
				stringLength += ellipsisPixelWidth;
			}
			else	// otherwise drop words from the end until the ellipsis fits
			{
				int wordWidth = truncatedWord.getWidth();
				// The last word is dropped while its whole width plus the free space still cannot
				// hold the ellipsis. Then chars are cut off the word left at the end.
				while ((remainingBeyond + wordWidth) < ellipsisPixelWidth)
				{
					if (--endWordIndex < 0) break;
					if (endWordIndex >= words.length) break;
					remainingBeyond += wordWidth;
					stringLength -= wordWidth;
					if (truncatedWord.hasSpace) stringLength -= spacePixelWidth;
					truncatedWord = words[endWordIndex];
					// endWordIndex drops by one with each shrink, so it always indexes the new
					// last element.
					Word newWords[] = new Word[words.length-1];
					System.arraycopy(words,0,newWords,0,words.length-1);
					words = newWords;
					wordWidth = truncatedWord.getWidth();
				}
				
				stringLength -= wordWidth; 		// remove the big word
				truncatedWord.addEllipsis(remainingBeyond);
				stringLength += truncatedWord.getWidth();
			} 
		}			
		

		/**
		 * Sets the vertical offset of this line within the area
		 */
		public void setYOffset(int ypos)
		{
			yOffset = ypos;
		}

		/**
		 * Returns the vertical offset of this line within the area
		 */
		public final int getYOffset()
		{
			return yOffset;
        }
        

        /**
         * return area consumed by this line
         */
        public void getArea(Rectangle r) 
        {
        	// This uses the same scroll offset as render, so the rectangle returned is where the
        	// line is drawn.
        	r.setBounds(area.x,area.y-(scrolledLines*fontHeight)+yOffset,
        	area.width,fontHeight);
		}        
			        
		/**
		 * Render this line
		 */
		public void render(int x, int y, Graphics g)
		{
			int length = words.length;
			int xOffset = x;
			int yOffset = y+this.yOffset;
			
			for (int i = 0; i < length; i++)
			{
				words[i].render(xOffset, yOffset, g);
			} 
		} 
		      

        public int extractNextLine(String s, int nextCharIndex)
        {
        	firstIndex = nextCharIndex;
        	// This stays false unless the line reaches a newline or the end of the text.
        	endOfParagraph = false;
            
            // extract first complete word
            // 
            int wordIndex = 0;
            
            Word w = getWord(wordIndex,nextCharIndex);
            int nextWordIndex = w.extractNextWord(s,nextCharIndex,lineWidth);
            w.setXOffset(0);
			// Each word's width is counted with a trailing space, and the fit tests subtract one
			// space for the last word. For example, words 40 and 50 wide with a space of 5 on a
			// 100-pixel line reach lineLength 100, and 95 fits.
			int lineLength = (w.getWidth() + spacePixelWidth); 
            int sl = nextWordIndex;
           	
            // now see if there are some more words you can fit on
            //
            while ((nextWordIndex < strLength) && ((lineLength-spacePixelWidth) <= lineWidth))
            {
             	// A word is committed only after the loop test has shown it fits.
             	wordIndex = addWord(wordIndex, w);
				stringLength = (lineLength-spacePixelWidth);    	
 				sl = nextWordIndex;
                
 				// got to the end or got to
 				// the end of the line (or this guy doesnt like to look around)
 				//
                if (s.charAt(sl) == '\n')
                {
					// A newline ends the paragraph; sl steps past it so the next line starts after
					// it.
					endOfParagraph = true;
					sl += 1;
                	break;
                }
				// In optimised mode the first Word already holds as many words as fit, so one Word
				// is enough.
				if (optimiseLayout) break;
 

                // get the next word
                //
                w = getWord(wordIndex,nextWordIndex);                                                
                nextWordIndex = w.extractNextWord(s, sl, lineWidth);
                w.setXOffset(lineLength);
                lineLength += (w.getWidth() + spacePixelWidth); 
            }
            
            // A last word that does not fit is left out of words; sl still points at its start, so
            // the next line begins with it.
            if ((lineLength-spacePixelWidth) <= lineWidth)
            {
            	if (nextWordIndex >= strLength)
            	{
            		wordIndex = addWord(wordIndex, w);
 					stringLength = (lineLength-spacePixelWidth);    	
					sl = nextWordIndex;
					endOfParagraph = true;
            	}
            }

            // the first word alone is too wide for the line, so wrap it
            else if (wordIndex == 0)
            {
            	// The first word alone is wider than the line, so it is cut to the chars that fit
            	// and the rest starts the next line.
            	nextWordIndex = w.wrapWord(lineWidth);	
            	wordIndex = addWord(wordIndex, w);
				stringLength = w.getWidth(); 
 				if ((nextWordIndex < strLength) && (s.charAt(nextWordIndex) == '\n'))
                {
					endOfParagraph = true;
					nextWordIndex += 1;
                }
            	sl = nextWordIndex;
            }
            // drop any words beyond those committed to this line
            if (wordIndex < words.length)
            {
            	Word [] newWords = new Word[wordIndex];
            	System.arraycopy(words,0,newWords,0,wordIndex);
            	words = newWords;
            }
        	// The line is aligned as soon as it is laid out. Left alignment needs nothing more
        	// because extraction already placed the words from 0.
        	if (hAlignment != LEFT_ALIGN) setHAlign(hAlignment);
            
            // keeping all the positional bookmarks
			//
            lastIndex = sl-1;
        	return sl;
		}  

		/**
		 * Reuses the word at counter or creates a new one
		 * (IMPORTANT! This gets called lots so make it efficient as poss)
		 */		
		private Word getWord(int counter, int nextWordIndex)
		{
            Word w = null;
			
 			if (counter < words.length)
            {
                w = words[counter];
                w.resetData(nextWordIndex);
            }
			else
			{
				w = new Word(nextWordIndex);	
			}
			return w;			
		}

		/**
		 * Specify the horizontal alignment of this line
		 */
		public void setHAlign(int hAlignment) 
		{
			switch (hAlignment)
			{
				case LEFT_ALIGN : 				alignLeft(0);
                						   	 	 	break;
				case CENTER_HORIZONTAL :		alignCenter();
                						   	 	 	break;
				case RIGHT_ALIGN : 				alignRight();
                						   	 	 	break;
				case HORIZONTAL_JUSTIFY : 		hJustify();
												break;
			}
		}

		/**
		 * align left from given start point along x axis
		 */
		private void alignLeft(int x)
		{
			for (int i=0;i<words.length;i++)
			{
				words[i].setXOffset(x);
				x += (words[i].getWidth()+spacePixelWidth);
			}				
		}

		/**
		 * Align right for every word
		 */
		private void alignRight()
		{
			
			alignLeft(lineWidth-stringLength);
		}

		/**
		 * Align centre for every word
		 */
		private void alignCenter()
		{
			int startWidth = (lineWidth-stringLength)/2;
			alignLeft(startWidth);
		}

        /**
         * Stretches lines that have more than 1 word on them and do not end
         * a paragraph to the full line width.
         */
		private void hJustify()
		{
			int numWords = words.length;
			// The last line of a paragraph and lines with a single word keep their left offsets.
			if (!endOfParagraph)
			{                                                
				if (numWords > 1) 
				{
					// stringLength includes one space between each pair of words, which is removed
					// here. For example, words 20, 30 and 25 wide with a space of 5 on a 100-pixel
					// line give a total of 75 and 12 extra per gap. The 1 pixel left over goes
					// into the first gap, giving offsets 0, 33 and 75.
					int wordWidthsTotal = stringLength - ((numWords-1)*spacePixelWidth);    
					int extraPerWord = 0;
					int extraSpace = 0;	
					if (numWords > 1)
					{
						extraPerWord = (lineWidth-wordWidthsTotal)/(numWords-1);
						extraSpace = lineWidth - (wordWidthsTotal+(extraPerWord*(numWords-1)));
					}		
					int x = 0;
					for (int i=0;i<numWords;i++)
					{
						words[i].setXOffset(x);
						if (extraSpace > 0) 
						{
							x++;
							extraSpace--;
						}
						x += words[i].getWidth();
                        if (i != (numWords-1)) 
                        {
                        	x += extraPerWord;
						}
					}				
				}
			}
		}

		/**
		 * Find out where to render the Caret within this line
		 * using the index of a char in this line which the carets
		 * target is positioned directly BEFORE.
		 */
		public void getCaretPos(int charIndex, Point p)
		{
			// A location of (-1,-1) tells the caller the index is not on this line.
			p.setLocation(-1,-1);

			if (charInLine(charIndex))
			{
				int calcxOffset = -1;

				for (int i = 0; i < words.length; i++)
				{
					if (words[i].charInWord(charIndex))
					{
						calcxOffset = words[i].getCaretXPos(charIndex);
						break;
					}
				}
								
				// if at the end of line
				//
				if (calcxOffset == -1)
				{
					int indexOfLastWord = words.length-1;
					// At the end of the line, the caret goes after the last word and after its
					// trailing space, if it has one.
					int spacePixelX = (words[indexOfLastWord].getHasSpace())?spacePixelWidth:0;
					calcxOffset = words[indexOfLastWord].getXOffset()+words[indexOfLastWord].getWidth()+spacePixelX;
				}
				p.setLocation(calcxOffset,yOffset);
			}
		}
		
		/**
		 * Number of chars in this line
		 */
		public int getNumChars()
		{
			return ((lastIndex-firstIndex)+1);
		}
						
		public boolean charInLine(int charIndex)
		{
			// Both ends of the range are inclusive.
			return ((charIndex >= firstIndex) && (charIndex <= lastIndex));
		}

		/**
		 * Find the caret position just past the end of this line
		 */
		public void getEndCaretPos(Point p)
		{
			int indexOfLastWord = words.length-1;
			int spacePixelX = (words[indexOfLastWord].getHasSpace())?spacePixelWidth:0;
			p.setLocation(words[indexOfLastWord].getXOffset()+words[indexOfLastWord].getWidth()+spacePixelX,yOffset);
		}				


		/**
		 * Index of the first character in this line
		 */
		public final int getHomeIndex()
		{
			 return firstIndex;
		}
				
		public final int getEndIndex()
		{
			 return lastIndex;
		}

		/**
		 * Work out what character index (for string) is 
		 * closest to a given x pixel position.
		 */
		public int getCharAt(int x) 
		{
			int bestPointer = lastIndex;
			
			// An x beyond the line width returns the end of the line.
			if (x <= lineWidth)
			{
				if (words.length > 0)
				{
					int currentWordIndex = 0;
					int nextwordIndex = 0;
					boolean found = false;

					// This picks the word whose successor starts right of x; if none does, the
					// last word is used.
					for (int j=1;j<words.length;j++)
					{
						currentWordIndex = nextwordIndex;
						nextwordIndex = j;
						if (x < words[nextwordIndex].getXOffset()) 
						{
							bestPointer = words[currentWordIndex].getCharAt(x); 
							found = true;
							break;
						}
					}
					if (!found) bestPointer = words[nextwordIndex].getCharAt(x);
				}		
				else bestPointer = firstIndex;
			}
			
			return bestPointer;
		}
    }

	/**
	 * A run of text on a line (one or several words), knowing its
	 * character range, its width in the current font and its offset.
	 */
	class Word 
	{
		/**
		 * The string appearance of this word
		 */
		private String wordText = "";
		
		/**
		 * Pixel offset from start of left margin 
		 */
		private int xOffset = 0;
		
		/**
		 * String index start and end values
		 */
		private int firstIndex = 0;
		private int lastIndex = 0;
		
		/**
		 * The word's width
		 */
		private int pixelWidth = 0;
		private boolean hasSpace = false;
		private boolean lastWord = false;
		
        Word(int charIndex) 
		{
            resetData(charIndex);
        }

        public void resetData(int charIndex) 
		{
	        firstIndex = charIndex;
            lastIndex = charIndex; 
			wordText = ""; 
			xOffset = 0;
			pixelWidth = 0;
			hasSpace = false;
			lastWord = false;
		}

		/**
		 * Shift these indexes by adj
		 * Used fo line to line repositioning
		 */
		public void shiftIndexes(int adj)
		{
			firstIndex += adj;
			lastIndex += adj;
		}
		
		/**
		 * This guys width
		 */
		public final int getWidth()
		{
			return pixelWidth;
		}
		
		/**
		 * Return x offset
		 */
		public final int getXOffset()
		{
			return xOffset;
		}
	
		/**
		 * Sets the x offset of this word within its line
		 */
		public void setXOffset(int xpos)
		{
			xOffset = xpos;
		}

		/**
		 * What is my text?
		 * @return The String containing my text!
		 */
		public final String getText() 
		{
			return wordText;
		}
		
		/**
		 * Render my string!
		 */
		public void render(int x, int y, Graphics g) 
		{
			// drawString takes the baseline, so the ascent is added to the line's top.
			g.drawString(wordText, x+xOffset, y+baseLineCorrection);
		}

		/**
		 * Extracts the word starting at wordIndex in the string, finding
		 * its end index and its text.
		 * @return the index following this word (and a single trailing space)
		 */ 
		public int extractNextWord(String s, int wordIndex, int maxWidth)
		{
			firstIndex = wordIndex;
			int strLengthUse = strLength;
			// A word never runs past the next newline. strLength is the cached text length, which
			// equals the filtered string's length.
			int newlineIndex = s.indexOf('\n',wordIndex);
          	strLengthUse = (newlineIndex != -1)?newlineIndex:strLengthUse;
			int wordStopIndex = wordIndex;			
			
		 	// optimiser OR !optimised extractor
			//
			if (optimiseLayout) extractMultipleWords(s,strLengthUse,maxWidth);
			else
			{
            	// check out where the next one of these spaces is
				//
				wordStopIndex = firstIndex;
				int spaceIndex = s.indexOf(' ',firstIndex);
				if (spaceIndex != -1)
				{
					wordStopIndex = (spaceIndex < strLengthUse)?spaceIndex:strLengthUse;
				}
				else wordStopIndex = strLengthUse;

            	wordText = s.substring(firstIndex, wordStopIndex);
            	pixelWidth = fontMetrics.stringWidth(wordText);
			}
			lastIndex = (firstIndex + wordText.length())-1;
			int nextIndex =  lastIndex+1;
			if (nextIndex < s.length())
			{
				char c = s.charAt(nextIndex); 
				
				// see if there is just a single space ...
				//
				if (c == ' ') 
				{
					lastIndex++;
					nextIndex++;
					hasSpace = true;
				}
				else if (c == '\n') lastIndex++;
			}
			else lastWord = true;	
			// After a single space, the returned index skips past it and hasSpace is set. After a
			// newline, the word's range covers the newline but the returned index stays on it, so
			// extractNextLine sees the '\n' and ends the paragraph there.
			return nextIndex;
		}

		/**
		 * More optimised method for figuring out what one or many words are 
		 * where from any given whitespace index in the specified string
		 */
		private void extractMultipleWords(String s, int strLengthUse,  int maxWidth)
		{
			int wordStopIndex = firstIndex;
			boolean lastWord = false;

			// Go look for some good lines if it hasnt reached the end already
			//
			if ((firstIndex+avCharsInLine) < strLengthUse)
			{
				// The break is guessed near avCharsInLine chars ahead, at the last space before
				// that point, or at the next space after it when none lies past the start; then
				// the text is measured. For example, with 50 chars per line from index 0 the
				// backward search starts at index 50.
				int spaceIndex = s.lastIndexOf(' ',firstIndex+avCharsInLine);
				if  ((spaceIndex == -1) || (spaceIndex <= firstIndex))
				{
					spaceIndex = s.indexOf(' ',firstIndex+avCharsInLine);
					if (spaceIndex != -1)
					{
						wordStopIndex = (spaceIndex < strLengthUse)?spaceIndex:strLengthUse;
					}
					else wordStopIndex = strLengthUse;
				}
				else wordStopIndex = spaceIndex;
			}
			else 
			{
				wordStopIndex = strLengthUse;
				lastWord = true;
			}
        	
        	// look ahead for multiple words that we can get lucky with
			//       
			wordText = s.substring(firstIndex, wordStopIndex);
			pixelWidth = fontMetrics.stringWidth(wordText);
			
			// trim back line if required
			//
			if (pixelWidth > maxWidth)
			{
				// Trailing words are dropped one at a time while the text is too wide. A single
				// word with no space stays too wide, and extractNextLine then wraps it.
				int cutPoint = wordText.lastIndexOf(' ');
				while ((pixelWidth > maxWidth) && (cutPoint != -1))
				{
					wordText = wordText.substring(0,cutPoint);					
					pixelWidth = fontMetrics.stringWidth(wordText);
					cutPoint = wordText.lastIndexOf(' ');
				}
			}
			else if (!lastWord)
			{
				// try to add multiple whole strings to the word (if they fit)
				//
				String lastGood = wordText;
				int lastGoodWidth = pixelWidth;
				// lastGood holds the next candidate; it becomes the word at the top of the loop
				// only once its width has been checked.
				while (lastGoodWidth <= maxWidth)
				{
					wordText = lastGood;
					pixelWidth = lastGoodWidth;
					if (lastWord) break;
					// The search starts after the space that follows the current text.
					wordStopIndex = s.indexOf(' ',(firstIndex+wordText.length())+1);
					if ((wordStopIndex == -1) || (wordStopIndex >= strLengthUse))
					{
						wordStopIndex = strLengthUse;
						lastWord = true;
					}
					lastGood = s.substring(firstIndex, wordStopIndex);
					lastGoodWidth = fontMetrics.stringWidth(lastGood);
				} 
			}
		}
		
		/**
		 * Cuts a word that is too wide for the container down to the
		 * characters that fit.
		 * @return the index following the kept characters
		 * */
		public int wrapWord(int containerWidth)
		{
			// Start from about a line's worth of chars, at least one, then shrink or grow by one
			// char.
			int nextChar = Math.max(1, avCharsInLine);
			int lastWordLength = wordText.length();
			String prefix = wordText;
			if (nextChar < lastWordLength)
			{
				prefix = wordText.substring(0,nextChar);
				pixelWidth = fontMetrics.stringWidth(prefix);
			}
			else nextChar = lastWordLength;

			// Cut back till it all fits on
			//
			if 	(pixelWidth > containerWidth)
			{			
				// The word never goes below one char, so a char wider than the container is still
				// placed and layout moves on.
				while ((pixelWidth > containerWidth) && (nextChar > 1))
				{
					nextChar--;
					prefix = wordText.substring(0,nextChar);
					pixelWidth = fontMetrics.stringWidth(prefix);
				}
			}
			else
			{
				// grow until it no longer fits, then step back one char
				//
				String goodWord = prefix;
				int lastPixelWidth = pixelWidth;
				int goodLength = nextChar;
    			while ((pixelWidth < containerWidth) && (nextChar < lastWordLength))
    			{
    				goodWord = prefix;
    				lastPixelWidth = pixelWidth;
    				goodLength = nextChar;
    				nextChar++;
    				prefix = wordText.substring(0,nextChar);
    				pixelWidth = fontMetrics.stringWidth(prefix);
    			}
    			// The grow loop stops on the first prefix that is not narrower than the container,
    			// so it steps back to the last one that was.
    			if (nextChar > 1)
    			{
    				prefix = goodWord;
    				pixelWidth = lastPixelWidth;
    				nextChar = goodLength;
    			}
			}
			wordText = prefix;
			// The kept chars end the word; no trailing space is counted.
			lastIndex = (firstIndex + nextChar)-1;
			return (lastIndex+1);
		}

		/**
		 * Return the caret position based on a char Index, used to position the Caret!
		 * Just returns xpos offset as the caret is always a line
		 */		
		public int getCaretXPos(int charIndex)
		{
			int calcxOffset = -1;
			if (charInWord(charIndex))
			{
				charIndex -= firstIndex;
				// The word's range includes a trailing space, so a relative index equal to the
				// text length puts the caret just after the last char.
				if (charIndex > wordText.length()) 
				{
					charIndex = wordText.length()-1;
				}
                
				calcxOffset = xOffset+fontMetrics.stringWidth(wordText.substring(0,charIndex));
			}
			return calcxOffset;
		}

		/**
		 * Number of chars in this word
		 */
		public int getNumChars()
		{
			return (lastIndex-firstIndex)+1;
		}
						
		public boolean charInWord(int charIndex)
		{
			return ((charIndex >= firstIndex) && (charIndex <= lastIndex));
        }
		
        /*
         * Returns whether a single space follows this word
		 */ 
		public final boolean getHasSpace() 
		{
			return hasSpace;
        }
		
        /*
         * Returns wether this guy is the last one in a sequence ...
		 */ 
		public final boolean getLastWord() 
		{
			return lastWord;
        }

		/**
		 * Find the character index closest to the given x position
		 */
		public int getCharAt(int x) 
		{
			int col = lastIndex;
			int xNow = x - xOffset;
			int wordlength = wordText.length(); 
			
			int w = 0;
			int px = 0;
			int p = 0;
			char c = 0;
			for (int i=0;i<wordlength;i++)
			{
				c = wordText.charAt(i);
				w = fontMetrics.charWidth(c);	
				p = xNow - px;

				if (p > w)	
				{
					px += w;
					continue;
				}
				// The left half of a char puts the caret before it and the right half after it.
				// For a char 8 wide, 3 pixels in gives i and 5 gives i + 1.
				col = (p <= (w/2))?(firstIndex+i):(firstIndex+i)+1;
				break; 
			}
			if (col > lastIndex) col = lastIndex;

			return col;
		}
		
		/*
		 * Removes chars from the end of this word until the ellipsis fits
		 * and appends it - called from line.truncate()
		 */
		private void addEllipsis(int remainder)
		{
			// This is the number of pixels still needed for the ellipsis; chars are removed from
			// the end until more than that has been freed. For example, with 5 free, an ellipsis
			// of 12 and chars 6 wide, 7 are needed and two chars are removed.
			remainder = ellipsisPixelWidth - remainder;
			int i = wordText.length()-1;	
			while ((remainder >= 0) && (i >= 0))
			{
				remainder -= fontMetrics.charWidth(wordText.charAt(i--));
			}
			wordText = wordText.substring(0,i+1);
			wordText = wordText + ELLIPSIS;
			pixelWidth = fontMetrics.stringWidth(wordText);
		}
    }
    
    /**
    * Tracks the position of the text caret and draws it.
    */
    class Caret {
        
        /**
        * The caret position is relative to the component
        * - it is not a container co-ordinate reference.
        */
        private Point caretPos = new Point();   
        
        /**
        * The index of the char the caret is positioned before
        */
        public int caretIndex = 0;

        /**
        * This is the reference to the line that the caret is resting in (or about to)
        */        
        private int currentLineIndex = 0;

        /**
        * Whether the caret is drawn
        */        
        private boolean active = false;

		/**
		* The caret's absolute rectangle
		*/
		private Rectangle caretRect = new Rectangle();  
		
		/**
		 * Creates the caret at the end of the text
		 */
		Caret() {
			// The caret is built before initialise runs, so fontHeight and strLength are still 0
			// here. caretIndex starts at -1, and doCaretLayout later sets the real height.
			caretRect.height = fontHeight; // as this wont change really ...
            
            // set the caret to the end of the text by default
            caretIndex = strLength-1;  
		}
		
		////////////////////////////////////////////////////////////////////
		// TEXT RENDERER CARET METHODS
		////////////////////////////////////////////////////////////////////
		
        /**
         * Set the caret at the given char index. The caret is set 
         * BEFORE the given char in the matrix.
         * If the char index is at the emd of the string, the caret is 
         * place at the end of the string
         * 
         * @param charIndex target index in char
        */
        public void setCharPosition(int charIndex) {
            
            caretIndex = charIndex;
            positionCaret();

            // work out how many lines have been scrolled
            calculateScrolledLines();
        }
        
        /**
        * Position the caret based on its index 
        */
        public void positionCaret() {
            
            if (lines.length > 0) {
            
                // set the caret position and record the current line it is on 
                currentLineIndex = -1;
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].charInLine(caretIndex)) {
                        lines[i].getCaretPos(caretIndex, caretPos);
                        currentLineIndex = i;
                    }
                }
            
                // set the caret at the end of the last line (just past last char)
                if (currentLineIndex == -1) {
                    lines[lines.length-1].getEndCaretPos(caretPos);
                    currentLineIndex = (lines.length-1);
                }
                
            } else {
                // if no lines the caret is at 0x0
                caretPos.setLocation(0,0);
            }
        }
		
		////////////////////////////////////////////////////////////////////
		// TEXT RENDERER CARET METHODS
		////////////////////////////////////////////////////////////////////
		
		/**
		 * Render the caret
		 */
		public void draw(Graphics g)
		{
			if (active) 
			{
				g.drawRect(caretRect.x,caretRect.y,caretRect.width-1,caretRect.height-1);
			}
        }
		
		/**
		 * Determine where on a drawing pane the default caret should be
		 */
		public void doCaretLayout()
		{
			caretRect.x = caretPos.x + area.x;
			// caretPos is relative to the area and unscrolled, like the line offsets; subtracting
			// the scroll gives the absolute position.
			caretRect.y = caretPos.y + area.y - (scrolledLines * fontHeight);
			// With width 1, drawRect gets a width of 0 and draws a one-pixel vertical line
			// fontHeight tall.
			caretRect.width = 1;
			caretRect.height = fontHeight;
		}
        
        /**
        * Try to position on the next line keeping same x offset if possible. 
        * If none, keep same caretIndex.
        * 
        * @return the char position where the caret should be next 
        */
        public int getCharPosNextLine() {
            
            int newCaretIndex = caretIndex;
            if (currentLineIndex + 1 < lines.length) {
                // caretPos.x is in the same space as word offsets, so the column is kept across
                // lines.
                newCaretIndex = lines[currentLineIndex + 1].getCharAt(caretPos.x);
            }
            return newCaretIndex;
        }
                
        /**
        * Try to position on the previous line keeping same x offset if 
        * possible. If none, keep same caretIndex
        * 
        * @return newCaretIndex
        */
        public int getCharPosPreviousLine() {
            
            int newCaretIndex = caretIndex;
            if (currentLineIndex - 1 >= 0) {
                newCaretIndex = lines[currentLineIndex - 1].getCharAt(caretPos.x);
            }
            return newCaretIndex;
        }
        
        /**
         * Find the char best matching the caret's x position on the line
         * containing the given char index
         * @param charIndex target index in char
         * @return the index of the char the caret should be positioned at
         */
        public int getCharPosForLine(int charIndex) {
            
            int newCaretIndex = caretIndex;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].charInLine(charIndex)) {
                    newCaretIndex = lines[i].getCharAt(caretPos.x);
                    break;
                }
            }
            return newCaretIndex;
        }
		
		/**
		 * Turn the caret on or off. Does not check that useCaret is true.
		 * @param isActive whether the caret is drawn
		 */
		public void setActive(boolean isActive) 
		{
			active = isActive;
		}

		/**
		* does this guy support a Caret?
		*/		
		public final boolean getUseCaret()
		{
			return useCaret;
		}
		
		/**
		 * Returns the absolute rectangle of the Caret for this renderer
		 * @return The caret rect
		 */
		public Rectangle getRect()
		{
			return caretRect;
		}

		/**
		 * Returns the index of the line that the caret is on
		 */
		public int getCurrentLine() 
		{
			return currentLineIndex;
        }
		
	}
}
