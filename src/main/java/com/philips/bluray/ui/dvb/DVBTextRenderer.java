package com.philips.bluray.ui.dvb;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

import org.dvb.ui.DVBColor;
import org.dvb.ui.TextOverflowListener;
import org.havi.ui.HVisible;

/**
 * Draws text with embedded escape markup for colours and links inside a rectangle. Line breaking
 * is done in initialise and kept; render draws the visible lines and reports overflow to
 * listeners.
 */
public class DVBTextRenderer {
	private Rectangle area = null;
	private Vector lines = new Vector();
	private int nrOfRenderedLines = 0;
	private int firstLineToRender = 0;
	private int lastLineToRender = 0;
	private FontMetrics fontMetrics = null;
	private int vAlignment = TOP_ALIGN;
	private int hAlignment = LEFT_ALIGN;
	private String text = null;
	private boolean wrap = true;
	/**
	 * Pixel step between baselines, also used as a divisor in initialise, so it must not be zero
	 * once text is laid out.
	 */
	private int lineSpace = LINE_SPACE_DEFAULT;
	private int horizontalTabSpace = HORIZONTAL_TAB_SPACE_DEFAULT;
	private Vector colors;
	private Vector hyperText;
	/**
	 * Index of the link that starts active after markup is parsed.
	 */
	private int firstLinkPosition = 0;
	private DVBColor linkColour = new DVBColor(0,0,255,255);
	private DVBColor activeLinkColour = new DVBColor(255,0,0,255);
	private DVBColor visitedLinkColour = new DVBColor(63,31,127,255);
	private Color defaultColor  = null;
	/**
	 * Index of the link whose position render is recording. It restarts at 0 on every render.
	 */
	private int currentHyperTextMarkup;
	private int space;

	private Vector textOverflowListeners = null;
	/**
	 * Set by the setters and by changed inputs in initialise; reloadMarkup is cleared only at the
	 * end of render.
	 */
	private boolean reloadData = true;
	private boolean reloadMarkup = true;

	boolean textOverflowHorizontal = false;
	boolean textOverflowVertical = false;
	
	private static final int LEFT_ALIGN = 1;
	private static final int RIGHT_ALIGN = 2;
	private static final int CENTER_HORIZONTAL = 3;
	private static final int TOP_ALIGN = 4;
	private static final int BOTTOM_ALIGN = 5;
	private static final int CENTER_VERTICAL = 6;

	/**
	 * Each marker follows ESCAPE_CHARACTER; upper case opens and lower case closes.
	 */
	private static final int HYPERTEXT_MARKUP_START = 'A';
	private static final int COLOR_MARKUP_START = 'C';
	private static final int HYPERTEXT_ATTRIBUTES_START = 'D';
	private static final int HYPERTEXT_MARKUP_END = 'a';
	private static final int COLOR_MARKUP_END = 'c';
	
	private static final int ESCAPE_CHARACTER = 0x1B;

	public static final int HYPERTEXT_DEFAULT = 0;
	public static final int HYPERTEXT_ACTIVE = 1;
	public static final int HYPERTEXT_VISITED = 2;

	public static final boolean WRAP_DEFAULT = true;
	public static final int LINE_SPACE_DEFAULT = -1;
	public static final int HORIZONTAL_TAB_SPACE_DEFAULT = 56;

    public DVBTextRenderer(int hAlign, int vAlign, boolean wrap, int lineSpace, int hTabSpace) {
		initialise(null, null, null, hAlign, vAlign, wrap, lineSpace, hTabSpace);
	}

	/**
	 * The top margin is half the leading but never more than the free space; leading 4 and free
	 * space 10 give 2.
	 */
	private void alignTop() {
	/*--------------------------------------------------------------------
	 * PURPOSE   : align text at the top.
	 *--------------------------------------------------------------------*/
		int y = Math.min( fontMetrics.getLeading()/2, getBlankSpace() );
		firstLineToRender = 0;
		lastLineToRender = nrOfRenderedLines-1;
		setLineOffsets(y);
	}

	private void alignBottom() {
	/*--------------------------------------------------------------------
	 * PURPOSE   : align text at the bottom.
	 *--------------------------------------------------------------------*/
		int y = getBlankSpace();
		// Shows the last lines, so overflowing text loses lines at the top.
		firstLineToRender = lines.size()-nrOfRenderedLines;
		lastLineToRender = lines.size()-1;
		setLineOffsets(y);
	}

	private void alignMiddle() {
	/*--------------------------------------------------------------------
	 * PURPOSE   : align text vertically at the middle.
	 *--------------------------------------------------------------------*/
		int y = getBlankSpace()/2;
		firstLineToRender = 0;
		lastLineToRender = nrOfRenderedLines-1;
		setLineOffsets(y);
	}

	/**
	 * The first baseline is y plus the ascent, and each next one is lineSpace lower. Lines outside
	 * the visible range keep their old offsets.
	 */
	private void setLineOffsets(int y) {
	/*--------------------------------------------------------------------
	 * INPUT     : y : the y value of the first line
	 * OUPUT     : -
	 * RETURN    : -
	 * PURPOSE   : set the vertical offset of each rendered line, starting at y
	 *--------------------------------------------------------------------*/
		int lineCount = firstLineToRender;

		y += fontMetrics.getAscent();

		while(lineCount <= lastLineToRender){
			((Line)lines.elementAt(lineCount)).setYOffset(y);
			y += lineSpace;
			lineCount++;
		}
	}



	/**
	 * Reads a hypertext attributes payload: a length character, a flags character, then data. The
	 * flags are tested in the order 0x01, 0x02, 0x04, 0x08, and only the first set bit is handled.
	 * 0x01 reads one character into firstLinkPosition; the others read four characters as alpha,
	 * blue, green and red. The returned index is past the declared length.
	 */
	private int extractHyperTextAttributes(int markupIndex, String markupText){

		int length = markupText.charAt(markupIndex++);

		char flags = 0;
		char cm_fb2 = 0;
		char loc = 0;
		char loc2 = 0;
		char options = 0;
		char options2 = 0;

		if (length-- > 0)
		{
			flags = markupText.charAt(markupIndex++);
		}

		if ((flags & 0x01) == 0x01)
		{
			if (length-- > 0)
			{
			   loc = markupText.charAt(markupIndex++);
			   firstLinkPosition = loc;
			}
		}
		else if ((flags & 0x02) == 0x02)
		{
			if (length >= 4)
			{
				char linkBlue, linkGreen, linkRed, linkAlpha;
				linkAlpha = markupText.charAt(markupIndex++);
				linkBlue = markupText.charAt(markupIndex++);
				linkGreen = markupText.charAt(markupIndex++);  
				linkRed = markupText.charAt(markupIndex++);
				// HyperTextMarkup.extractData copies linkColour when a link is parsed, so a link
				// colour set here affects only the links after it. The active and visited colours
				// are read whenever setState runs.
				linkColour = new DVBColor(linkRed, linkGreen, linkBlue, linkAlpha);
				length -= 4;
			}
		}
		else if ((flags & 0x04) == 0x04)
		{
			if (length >= 4)
			{
				char activeBlue, activeGreen, activeRed, activeAlpha;
				activeAlpha = markupText.charAt(markupIndex++);
				activeBlue = markupText.charAt(markupIndex++);
				activeGreen = markupText.charAt(markupIndex++);  
				activeRed = markupText.charAt(markupIndex++);
				activeLinkColour = new DVBColor(activeRed, activeGreen, activeBlue, activeAlpha);
				length -= 4;
			}
		}
		else if ((flags & 0x08) == 0x08)
		{
			if (length >= 4)
			{
				char visitedBlue, visitedGreen, visitedRed, visitedAlpha;
				visitedAlpha = markupText.charAt(markupIndex++);
				visitedBlue = markupText.charAt(markupIndex++);
				visitedGreen = markupText.charAt(markupIndex++);  
				visitedRed = markupText.charAt(markupIndex++);
				visitedLinkColour = new DVBColor(visitedRed, visitedGreen, visitedBlue, visitedAlpha);
				length -= 4;
			}
		}

		 //assume all text from previous is procesed
		if (length > 0) markupIndex += length;
		return markupIndex;
	}


	/**
	 * Strips escape markup and returns the plain text. When loadMarkup is true the colour and link
	 * lists are rebuilt, and every markup index is a position in the returned text, so they hold
	 * only for this text. When it is false the payloads are skipped and the existing lists are
	 * kept.
	 */
	private String extractMarkup(String unprocessedText, boolean loadMarkup){
		StringBuffer text = new StringBuffer("");
		char character;
		int charIndex = 0;
		// Opening a colour or a link pushes the colour in force; the matching closing marker pops
		// it and adds a markup that restores it at the current position. A null entry stands for
		// the default colour.
		Stack colorPreviousStack = new Stack();
		Color colorPrevious = null;
		int length;

		if(loadMarkup){
			colors = new Vector();
			hyperText = new Vector();
			firstLinkPosition = 0;
			linkColour = new DVBColor(0,0,255,255);
			activeLinkColour = new DVBColor(255,0,0,255);
			visitedLinkColour = new DVBColor(63,31,127,255);
		}

		length = unprocessedText.length();
		while(charIndex < length){  
			character = unprocessedText.charAt(charIndex++);

			// get the markup
			if(character == ESCAPE_CHARACTER  &&  charIndex < length){
				char markupIdentifier = unprocessedText.charAt(charIndex++);
				if(loadMarkup){
					int oldNumColors = colors.size();
					switch(markupIdentifier){
						case COLOR_MARKUP_START:
							ColorMarkup color = new ColorMarkup(text.length());
							charIndex = color.extractData(charIndex,length,unprocessedText);
							colors.addElement(color);
							colorPreviousStack.push(colorPrevious);
							colorPrevious = color.getColor();
							break;

						case COLOR_MARKUP_END:
							if (colorPreviousStack.size() > 0){
								colorPrevious = (Color) colorPreviousStack.pop();
								color = new ColorMarkup(text.length());
							
								color.setColor((DVBColor) colorPrevious );
							
								colors.addElement(color);
							}
	
							break;

						case HYPERTEXT_ATTRIBUTES_START:
							charIndex = extractHyperTextAttributes(charIndex,unprocessedText);
							break;

						case HYPERTEXT_MARKUP_START:
							HyperTextMarkup hyperTextMarkup = new HyperTextMarkup(text.length());
							charIndex = hyperTextMarkup.extractData(charIndex,unprocessedText);
							hyperText.addElement(hyperTextMarkup);  
							colorPreviousStack.push(colorPrevious);
							colorPrevious = hyperTextMarkup.getColorMarkup().getColor();
							break;

						case HYPERTEXT_MARKUP_END:
							// A closing link marker always ends the most recently opened link, so
							// links do not nest.
							hyperTextMarkup = (HyperTextMarkup) hyperText.elementAt(hyperText.size()-1);

							// trailing white space is not part of the link
							int trimEndIndex = hyperTextMarkup.getStartIndex();
							int trimIndex = text.length() - 1;
							char trimChar = text.charAt(trimIndex);
							while ((trimIndex > trimEndIndex) && ((trimChar == '\r')||
									(trimChar == '\t')||(trimChar == '\n')||(trimChar == ' '))) {
								trimIndex = trimIndex - 1;
								trimChar = text.charAt(trimIndex);
							}
							// endIndex is inclusive and never goes below the link start. Example:
							// a link starting at 5 whose text ends "Go  " at 8 gets endIndex 6.
							hyperTextMarkup.setEndIndex(trimIndex);

							if (colorPreviousStack.size() > 0){
								colorPrevious = (Color) colorPreviousStack.pop();
								color = new ColorMarkup(text.length());
							
								color.setColor((DVBColor) colorPrevious );
							
								colors.addElement(color);
							}
							break;
					}
					int newNumColors = colors.size();
					// When the new entry has the same index as the one before it, that earlier
					// entry would colour no characters, so it is removed.
					if ((newNumColors > oldNumColors) && (newNumColors > 1) && (((ColorMarkup) colors.elementAt(newNumColors - 1 - 1)).getIndex() == ((ColorMarkup) colors.elementAt(newNumColors - 1)).getIndex())) {
						colors.removeElementAt(newNumColors - 1 - 1);
					}
				}else{
					// Here only opening markers have a payload to skip; closing markers have none.
					// skipMarkupData follows the length character, while the loading path reads a
					// colour as four characters after it whatever that length says.
					switch(markupIdentifier) {
						case COLOR_MARKUP_START:
						case HYPERTEXT_MARKUP_START:
						case HYPERTEXT_ATTRIBUTES_START:
							charIndex = skipMarkupData(charIndex,length,unprocessedText);
							break;
					}
				}
			}else if(character == 0xC2){
				if(charIndex < length){
					character = unprocessedText.charAt(charIndex++);
					if (character == 0xA0) {
						text.append(character);
					}
					else {
						text.append((char) 0xC2);
						text.append(character);
					}
				}
			}else if (character < 0x1C || character > 0x1F){
				text.append(character);
			}
		}
		// The link at firstLinkPosition starts active, limited to the last link. Example: three
		// links and position 7 make link 2 active. Nothing happens when there are no links.
		if (loadMarkup) {
			int currentHypertextItem = Math.min( firstLinkPosition, hyperText.size() - 1);
			if (currentHypertextItem >= 0) ((HyperTextMarkup)hyperText.elementAt( currentHypertextItem ) ).setState( HYPERTEXT_ACTIVE );
		}
			return new String(text);
	}

	public DVBColor getActiveLinkColour() {
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : Color as properties
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		return activeLinkColour;
	}

	public Rectangle getArea() {
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : The bounding rectangle
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		return area;
	}

	/**
	 * Example: height 100, three lines, lineSpace 24, ascent 18 and descent 5 leave 100 - (48 +
	 * 23) = 29 pixels.
	 */
	private int getBlankSpace() {
	/*--------------------------------------------------------------------
	 * INPUT     : -
	 * OUPUT     : -
	 * RETURN    : the number of pixels this renderer has available
	 *             for white space calculations
	 * PRECONDTNS: - font and bounds in local vars are set
	 * POSTCNDTNS: -
	 *--------------------------------------------------------------------*/
		return area.height -
				( (nrOfRenderedLines-1)*lineSpace +
				   fontMetrics.getAscent() + fontMetrics.getDescent() );
	}

	public int getFirstLinkPosition() {
		return firstLinkPosition;
	}

	/**
	 * Returns a new array, but its elements are the live markups whose state and positions render
	 * updates.
	 */
	protected HyperTextMarkup[] getHyperText() {
		int size = hyperText.size();
		HyperTextMarkup[] htm = new HyperTextMarkup[size];
		for(int i = 0;  i < size;  i++) {
			htm[i] = (HyperTextMarkup) hyperText.elementAt(i);
		}
		
		return htm;
	}

	/**
	 * fontMetrics is null until initialise receives a font. The result is the font height,
	 * whatever lineSpace is.
	 */
	public int getLineHeight() {
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : The line height in pixels
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		return fontMetrics.getHeight();
	}

    public DVBColor getLinkColour() {
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : Color Properties
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		return linkColour;
	}

	public int getNumLines() {
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : the number of rendered lines
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		return nrOfRenderedLines;
	}

	public DVBColor getVisitedLinkColour() {
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : Color as DVBColor
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		return visitedLinkColour;
	}

	/**
	 * Layout is rebuilt only when the font, bounds, text, horizontal alignment or tab spacing
	 * differ from the stored ones, or when a setter has flagged a reload. A call that changes
	 * nothing keeps a pending flag. If font, bounds or text is null, any pending reload is cleared
	 * and only the settings are stored. Markup is parsed again only when the text changes.
	 */
	public void initialise(FontMetrics font, Rectangle bounds, String text,
						   int hAlign, int vAlign, boolean wrap, int lineSpace, int hTabSpace) {
	//--------------------------------------------------------------------------
	// INPUT     : font - the font for the text
	//             bounds - the bounds for the text
	//             text - the text
	//             hAlign - the horizontal alignment
	//             vAlign - the vertical alignment
	//             wrap - if true wrap text otherwise clip text
	//             lineSpace - the space between lines
	//             hTabSpace - the space between tabs
	// OUPUT     : -
	// RETURN    : -
	// PURPOSE   : initialise the renderer
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------------
		if (font == null || bounds == null || text == null){
			reloadData = false;
		} else if (this.fontMetrics == null || !font.getFont().equals(this.fontMetrics.getFont())) {
			reloadData = true;
		} else if (this.area == null || !(bounds.equals(this.area))) {
			reloadData = true;
		} else if (this.text == null || text.compareTo(this.text) != 0) {
			reloadData = true;
			reloadMarkup = true;
		} else if (hAlign != this.hAlignment || this.horizontalTabSpace != hTabSpace) {
			reloadData = true;
		}

		this.vAlignment = vAlign;
		this.hAlignment = hAlign;
		this.wrap = wrap;
		this.horizontalTabSpace = hTabSpace;
		this.lineSpace = lineSpace;

		if (reloadData) {
			reloadData = false;
			textOverflowHorizontal = false;

			this.fontMetrics = font;
			this.area = bounds;
			this.text = text;

			// The width of one space, kept for the gaps between words.
			space = font.stringWidth(" ");

			String processedText = extractMarkup(this.text,reloadMarkup);  
			// Tab stops are used only for left alignment, so with other alignments tabs become
			// spaces before lines are built.
			if(this.hAlignment != LEFT_ALIGN  && processedText.indexOf('\t') != -1){
				// replace tab characters with spaces
				processedText=processedText.replace('\t',' '); 
			}
			lines = new Vector();
			int t = processedText.length();
			int index = 0;

			// Each Line returns the start of the next one. A trailing newline adds an empty last
			// line, and empty text still gets one empty line.
			if(t > 0){ // text should be wrapped
				while(index < t){
					Line line = new Line(this.fontMetrics,this.area.width,hAlign,index);
					index = line.extractNextLine(processedText,index);
					lines.addElement(line);
				}
				if ((index > 0) && (index==t) && (processedText.charAt(index-1)=='\n')) {
					Line line = new Line(this.fontMetrics,this.area.width,hAlign,index);
					lines.addElement(line);
				}

			} else {
				Line line = new Line(this.fontMetrics,this.area.width,hAlign,0);
				lines.addElement(line);
			}
			
			int possibleLines; // This is the maximum number of lines that will fit within the text area.
			// Example: height 100, ascent 18, descent 5 and lineSpace 24 give (100 - 23) / 24 + 1
			// = 4 lines. When a single line does not fit, nothing is rendered. lineSpace must not
			// be zero here.
			if ( (fontMetrics.getAscent() + fontMetrics.getDescent()) > area.height) {
				possibleLines = 0;
			} else {
				possibleLines = ( area.height - fontMetrics.getAscent() - fontMetrics.getDescent() ) / lineSpace + 1;
			}
			
			nrOfRenderedLines = Math.min(possibleLines,lines.size());

			// Vertical positions are set only here and in setVAlign.
			setVAlign(vAlignment);
		}
	}

	/**
	 * The Graphics colour on entry becomes the default colour for null markups, so it must be read
	 * before any word changes it. Layout uses the font of g together with the stored settings.
	 */
	public void render(Rectangle bounds, String text, Graphics g, HVisible comp, Vector toNotify) {
	//--------------------------------------------------------------------
	// INPUT     : bounds : The bounds of the text
	//             text : the text to render
	//             g : the graphics context to which the output is drawn
	//             comp : the component passed to the overflow listeners
	//             toNotify: A vector of listeners to be notified in case
	//             of text overflow
	// OUPUT     : -
	// RETURN    : -
	// PURPOSE   : render the text on the Graphics context
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------  
		textOverflowListeners = toNotify;
		defaultColor = g.getColor();

		initialise(g.getFontMetrics(), bounds, text, hAlignment, vAlignment, wrap, lineSpace, horizontalTabSpace);
		// Link positions are worked out again from the first link on each render.
		currentHyperTextMarkup = 0;
		
   		// check for text overflow
		textOverflowVertical = nrOfRenderedLines < lines.size();
			
		if(nrOfRenderedLines > 0){ // render text
			int lineNo = firstLineToRender;
			while (lineNo <= lastLineToRender){
				((Line)lines.elementAt(lineNo)).render(area.x,area.y,g);
				lineNo++;
			}
		}
		// Later calls with the same text reuse the parsed markup and keep any link states set
		// since.
		reloadMarkup = false;
		
		// notify text overflow listeners
		if (((textOverflowHorizontal == true) || (textOverflowVertical == true)) && (textOverflowListeners != null)) {
			int i;
			TextOverflowListener tol;
			
			i = textOverflowListeners.size();
			// Listeners are notified from last to first, each with both flags.
			while (--i >= 0) {
				tol = (TextOverflowListener)textOverflowListeners.elementAt(i);			
				tol.notifyTextOverflow( this.text, comp, textOverflowHorizontal, textOverflowVertical );
			}
		}  		
	}

	/**
	 * Only flags a new layout, which takes effect on the next initialise or render.
	 */
	public void setHAlign(int align) {
	//--------------------------------------------------------------------
	// INPUT     : align : the horizontal alignment
	// OUPUT     : -
	// RETURN    : -
	//--------------------------------------------------------------------
		if(align != hAlignment){
			reloadData = true;
		}
		hAlignment = align;
	}

	public void setHorizontalTabSpace(int horizontalTabSpace) {
	//--------------------------------------------------------------------
	// INPUT     : horizontalTabSpace : the horizontal spacing between tabs (in pixels)
	// OUPUT     : -
	// RETURN    : -
	//--------------------------------------------------------------------
		if(this.horizontalTabSpace != horizontalTabSpace){
			reloadData = true;
		}
		this.horizontalTabSpace = horizontalTabSpace;
	}

	/**
	 * Only flags a new layout; the new spacing also changes how many lines fit.
	 */
	public void setLineSpace(int lineSpace){
	//--------------------------------------------------------------------
	// INPUT     : lineSpace: white space between lines
	// OUPUT     : -
	// RETURN    : -
	//--------------------------------------------------------------------
		if (this.lineSpace != lineSpace) reloadData = true;
		
		this.lineSpace = lineSpace;
	}
 
	/**
	 * Takes effect at once when font, bounds and text are set; an unknown value leaves the line
	 * positions unchanged.
	 */
	public void setVAlign(int align) {
	//--------------------------------------------------------------------
	// INPUT     : align : The vertical alignment
	// RETURN    : -               	
	//--------------------------------------------------------------------
		vAlignment = align;

		if (fontMetrics != null && area != null && text != null) {
			switch (align) {
				case DVBTextRenderer.TOP_ALIGN:
					alignTop();
					break;

				case DVBTextRenderer.BOTTOM_ALIGN:
					alignBottom();
					break;

				case DVBTextRenderer.CENTER_VERTICAL:
					alignMiddle();
					break;
			}
		}
	}

	public void setWrap(boolean wrap) {
	//--------------------------------------------------------------------
	// INPUT     : wrap : true if words should be wrapped at the end of line
	//             otherwise false
	// OUPUT     : -
	// RETURN    : -
	//--------------------------------------------------------------------
		if (this.wrap != wrap) reloadData = true;
 		
 		this.wrap = wrap;
	}

	/**
	 * A payload is a length character followed by that many characters, and the result is capped
	 * at the text length. Example: index 10 holding 4 gives 15.
	 */
	private int skipMarkupData(int index, int length, String markupText){
		char lengthOfMarkup;
		lengthOfMarkup = markupText.charAt(index);
		index += (lengthOfMarkup + 1);
		if(index > length)index = length;
		return index;
	}

	/**
	 * Start and end are inclusive positions in the text without markup. The end stays -1 until the
	 * closing marker, and both corner points stay null until render reaches the link.
	 */
	class HyperTextMarkup{
	//--------------------------------------------------------------------
	// INFORMATION       For use by applications, this class encapsulates a
	//                   hypertext link within the string passed to DVBTextRenderer.
	// THREAD-SAFE       No
	//--------------------------------------------------------------------

		private int startIndex;
		private int endIndex;
		private Point bottomLeft;
		private Point topRight;
		private String tag;
		private int state;
		private ColorMarkup color;

  
		HyperTextMarkup(int index){
			startIndex = index;
			endIndex = -1;
			bottomLeft = null;
			topRight = null;  
			tag = null;
			state = HYPERTEXT_DEFAULT;
			color = null;
		}

		/**
		 * Reads a length character followed by that many tag characters, then adds a ColorMarkup
		 * at the link start in the current link colour. The same object is kept in color, so
		 * setState recolours the link in place.
		 */
		private int extractData(int charIndex, String markupText){
			StringBuffer tag = new StringBuffer("");
			char length;
			char character;
			length = markupText.charAt(charIndex++);
			while(length-- > 0){
				character = markupText.charAt(charIndex++);
				tag.append(character);
			}

			color = new ColorMarkup(startIndex);
			color.setColor(linkColour);
			colors.addElement(color);
			this.tag = new String(tag);
			return charIndex;
		}

	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : end index of the marked up text
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public int getEndIndex(){
			return endIndex;
		}

	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : the bottom left position of the link
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public Point getBottomLeft(){
			return bottomLeft;
		}

	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : start index of the marked up text
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public int getStartIndex(){
			return startIndex;
		}
  
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : the current state of the link
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public int getState(){
			return state;
		}
  
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : the tag of the link
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public String getTag(){
			return tag;
		}
  
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : The position of the right of the text
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public Point getTopRight(){
			return topRight;
		}
  
	//--------------------------------------------------------------------
	// INPUT     : newEndIndex
	// OUPUT     : -
	// RETURN    : -
	// PURPOSE   : Setter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public void setEndIndex(int newEndIndex){
			endIndex = newEndIndex;
		}
  
	void setBottomLeft(Point p){
		bottomLeft = p;
	}

	void setTag(String tag){
		this.tag = tag;
	}

	//--------------------------------------------------------------------
	// INPUT     : The current state
	// OUPUT     : -
	// RETURN    : -
	// PURPOSE   : Setter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		public void setState(int newState){
			// An unknown state leaves both the colour and the state unchanged.
			switch(newState){
				case DVBTextRenderer.HYPERTEXT_DEFAULT:
					color.setColor(linkColour);
					break;
				case DVBTextRenderer.HYPERTEXT_ACTIVE:
					color.setColor(activeLinkColour);
					break;
				case DVBTextRenderer.HYPERTEXT_VISITED:
					color.setColor(visitedLinkColour);
					break;
				default:
					newState = state;
			}
			state = newState;
		}
  
		void setTopRight(Point p){
			topRight = p;
		}

	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : -
	// PURPOSE   : Getter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		ColorMarkup getColorMarkup(){
			return color;
		}

	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : -
	// PURPOSE   : Setter methode
	// PRECONDTNS: -
	// POSTCNDTNS: -
	//--------------------------------------------------------------------
		void setColorMarkup(ColorMarkup color){
		  this.color = color;
		}
	}

	/**
	 * A colour that takes effect at index in the text without markup; a null colour stands for the
	 * colour g had when render started.
	 */
	class ColorMarkup{
	//--------------------------------------------------------------------
	// INFORMATION       For use by applications, this class encapsulates 
	//	                 information about use of a marked up String passed to the DVBTextRenderer.
	// THREAD-SAFE       No
	//--------------------------------------------------------------------
		private DVBColor color;
		private int index;
		
		ColorMarkup(int index){
	//--------------------------------------------------------------------
	// INPUT     : index: The character offset in the String at which the colour begins
	// OUPUT     : -
	// PURPOSE   : Construct a ColorMarkup at the specified offset
	//--------------------------------------------------------------------		
			this.index = index;
			this.color = null;
		}

		/**
		 * Skips the length character and reads four colour characters. If fewer than four remain,
		 * the colour stays null, so the default colour is used. The index is then set to the last
		 * character, which the caller reads as text.
		 */
		public int extractData(int charIndex,int length, String markupText){
	//--------------------------------------------------------------------
	// INPUT     : charIndex
	// OUPUT     : -
	// RETURN    : charIndex
	//--------------------------------------------------------------------
			charIndex++;
			int color = 0;
			if(charIndex + 3 >= length)charIndex = length - 1;  
			else{
				color = ((markupText.charAt(charIndex++)<<8) +
			    		 markupText.charAt(charIndex++)<<8) +
		    		     markupText.charAt(charIndex++) +
		        		 (markupText.charAt(charIndex++)<<24);

				this.color = new DVBColor(color, true);
			}
			return charIndex;
		}

	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : The colour of this ColorMarkup
	// PURPOSE   : Getter methode
	//--------------------------------------------------------------------	
		public DVBColor getColor(){
			return color;
		}
		
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : The offset in the String at which the use of this ColorMarkup begins
	// PURPOSE   : Getter methode
	//--------------------------------------------------------------------		
		public int getIndex(){
			return index;
		}
  
	//--------------------------------------------------------------------
	// INPUT     : -
	// OUPUT     : -
	// RETURN    : -
	// PURPOSE   : Setter methode
	//--------------------------------------------------------------------
		public void setColor(DVBColor color){
			this.color = color;
		}
	}


	class Word{
/*--------------------------------------------------------------------------
 * INFORMATION       For use by application or HAVi code, this class
 *                   encapsulates information about a word within a String
 *                   passed to the DVBTextRenderer. A word is considered to be
 *                   a section of the input string bounded by spaces, tabs or
 *                   the end of the string.
 * THREAD-SAFE       No
 *--------------------------------------------------------------------------*/
		private String text = "";
		private int xOffset = 0;
		private int firstIndex = 0;
		private int lastIndex = 0;
		private FontMetrics fontMetrics;
		private boolean lastWord = false;
		private int tabsBefore = 0;
		private boolean tabAfter = false;

		Word(FontMetrics fontMetrics, int firstIndex){
	/*--------------------------------------------------------------------
	 * INPUT     : - fontMetrics: A FontMetrics describing the font in use,
	 *             used to measure the width of the word.
	 *             - firstIndex: The character offset of the first character
	 *             of this word in the input String.
	 * PURPOSE   : Construct a Word at the specified offset, with an empty 
	 *             text field.
	 *--------------------------------------------------------------------*/
			this.fontMetrics = fontMetrics;
			this.firstIndex = firstIndex;
			this.lastIndex = firstIndex;
		}

        public int getWidth(){
	/*--------------------------------------------------------------------
	 * INPUT     : - none
	 * OUPUT     : -
	 * RETURN    : The width of this word in pixels according to the font
	 *             metrics with which it was created
	 * PURPOSE   : Return the width of this word in pixels
	 *--------------------------------------------------------------------*/
			return fontMetrics.stringWidth(text);
		}

		public int getXOffset(){
	/*--------------------------------------------------------------------
	 * INPUT     : - none
	 * OUPUT     : -
	 * RETURN    : The horizontal position of the start of this word
	 *             relative to the beginning of the line in which it will be
	 *             rendered.
	 * PURPOSE   : Return the position of the left hand side of this word.
	 *--------------------------------------------------------------------*/
			return xOffset;
		}

		public void setXOffset(int xOffset){
	/*--------------------------------------------------------------------
	 * INPUT     : xOffset: The new horizontal offset for this word, in pixels
	 * OUPUT     : -
	 * RETURN    : None
	 * PURPOSE   : Set the position of the left hand side of this word, 
	 *             relative to the beginning of the line.
	 *--------------------------------------------------------------------*/
			this.xOffset = xOffset;
		}
  
		/**
		 * Drops leading characters while the word starts left of the line, moving xOffset to the
		 * first kept one, and trailing characters while it ends past area.width. Only clipping on
		 * the right sets horizontal overflow.
		 */
		public void clip(){
			int widthToDraw = 0;
			int textLength, clipLength;
			int clippedStringWidth, clippedWidth;
			String clippedText = null;
			int stringWidth;
			  
			stringWidth = fontMetrics.stringWidth(text);
			if(xOffset < 0){ // text must be clipped
				textLength = Math.min(text.length(), -xOffset * text.length() / stringWidth);
				while(true){
					clippedText = text.substring(textLength--);
					clippedWidth = fontMetrics.stringWidth(text) -
					fontMetrics.stringWidth(clippedText) +
					xOffset;
					if(clippedWidth < 0 || textLength < 0)break;

				}
				text = clippedText;
				stringWidth = fontMetrics.stringWidth(text);
				xOffset = clippedWidth;
				while(xOffset < 0 && text.length() > 0){
					text = text.substring(1);
					widthToDraw = fontMetrics.stringWidth(text); 
					xOffset += stringWidth - widthToDraw;
					stringWidth = widthToDraw;
				}
			}
			if(xOffset + stringWidth > area.width){ // text must be clipped
				clipLength = fontMetrics.stringWidth(text);
				textLength = ((xOffset + clipLength - area.width) *
				text.length()) / clipLength;
				while(true){
					clippedText = text.substring(0,text.length() - textLength);
					clippedStringWidth = fontMetrics.stringWidth(clippedText);
					textLength--;
					if(xOffset + clippedStringWidth > area.width || textLength <= 0)break;

				}
				text = clippedText;

				// Removes one character at a time until the word fits or is empty.
				while((xOffset + clippedStringWidth) > area.width && text.length() > 0){
					text = text.substring(0,text.length() - 1);
					widthToDraw = fontMetrics.stringWidth(text);
					clippedStringWidth = widthToDraw;
				}

				// Text has been clipped
				textOverflowHorizontal = true;
			}
		}

        public String getText(){
	/*--------------------------------------------------------------------
	 * INPUT     : None
	 * OUPUT     : -
	 * RETURN    : The text content of whis word as a String
	 * PURPOSE   : Return the text content of this word 
	 *--------------------------------------------------------------------*/
			return text;
		}
  
		/**
		 * Draws the word in pieces split at colour markups. Each piece up to a markup's position
		 * is drawn in the current colour, then that markup's colour is set. The Graphics colour is
		 * left set afterwards, so a colour carries over to the following words and lines in
		 * drawing order.
		 */
		public void render(int baseX,int baseY,Graphics g) {
	/*--------------------------------------------------------------------
	 * INPUT     : - baseX: The X co-ordinate of the left edge of the line
	 *             in which this word is to be rendered.
	 *             - baseY: The Y co-ordinate of this word.
	 *             - g: A Graphics context in which this word is to be drawn.
	 * PURPOSE   : Render this word.
	 *--------------------------------------------------------------------*/
			int c;  
			Color color;
			int length = 0;
			int lastPos = 0;
			ColorMarkup colorMarkup;

			if (text.length() > 0) {
				baseX += xOffset;
				updateHyperText(baseX,baseY);
				c = getFirstColorIndex();
				if (c != -1) {
					int j;
					int lastColorIndex = getLastColorIndex(c);
					colorMarkup = null;
					String str = null;
					for(j = c; j <= lastColorIndex;j++){            
						lastPos = length;
						colorMarkup = (ColorMarkup) colors.elementAt(j);
						length = colorMarkup.getIndex() - firstIndex;
						if(length >= text.length()) length=text.length();
						str = text.substring(lastPos,length);
						if (str.length() > 0) {
							g.drawString(str,baseX,baseY);
							baseX += fontMetrics.stringWidth(str);
						}
						color = colorMarkup.getColor();
						// A null colour brings back the colour g had when render started.
						if(color == null) color = defaultColor;
						g.setColor(color);
					}
				}
				if (length >= 0 && length < lastIndex) {
					if(length >= text.length()) length = text.length();
					g.drawString(text.substring(length),baseX,baseY);
				}
			}
		}

		char translateChar(char ch){
		// a non-breaking space is rendered as a space, other characters remain unchanged
		if (ch == 0xA0){
			ch = ' ';
		}
		return ch;
		}

		/**
		 * Spaces do not end a word. Characters build up across spaces until a tab, CR, LF, the end
		 * of the text or a wrap point, and a wrap cuts the text back to the last space passed.
		 * Leading tabs are counted into tabsBefore and skipped. The returned index is one past the
		 * delimiter, so the delimiter is consumed; at the end of the text it is length + 1.
		 */
		public int extractNextWord(String unfinishedText, int firstIndex, boolean first){
	/*--------------------------------------------------------------------
	 * INPUT     : - unfinishedText: the text to extract the word from
	 *             - firstIndex: the position of the first char of the word
	 *             - first: true if this is the first word of the line
	 * RETURN    : The position of the char after the word.
	 * PURPOSE   : Extract the next word.
	 *--------------------------------------------------------------------*/
			this.firstIndex = firstIndex;
			int index = firstIndex-1; // subtract 1 because in loop index is incremented
			int length = unfinishedText.length();
			int lastSpace = firstIndex;
			char ch;

            int wordWidth; // width of the word used to check whether it fits in the line
   
		    int finishExtract = 0;

            tabAfter = false;

            tabsBefore = 0;
            while(index + 1 < length && unfinishedText.charAt(index + 1) == '\t'){
                index++;
                tabsBefore++;
            }
			StringBuffer wordText = new StringBuffer("");
			do {
				if (++index >= length){
                    finishExtract = 1;
                    lastWord = true;
				}else{
					ch = unfinishedText.charAt(index);
					if (ch != '\r' && ch != '\n' && ch != '\t'){
		                // For a space the width is measured before the space is appended, so a
		                // trailing space alone never forces a wrap.
		                if (wrap && ch == ' '){
		                    // a trailing space is not counted in the width
		                    wordWidth = fontMetrics.stringWidth(wordText.toString());
		                    wordText.append(this.translateChar(ch));
		                }else{
		                    wordText.append(this.translateChar(ch));
		                    wordWidth = fontMetrics.stringWidth(wordText.toString());
		                }

		                // shouldWrap is false while first is true, and first only turns false
		                // after a space. So the first run of a line that has no space never wraps;
		                // it stays on the line and is clipped when the line is aligned.
		                if(shouldWrap(first, wordWidth)){
		                    index = wrapWord(index,lastSpace,firstIndex,wordText);
		                    lastWord = true;
		                    finishExtract = 1;
		                }else if(ch == ' ') {
		                    lastSpace = index;
		                    first = false;
		                }
					}else{
						// A tab ends the word but not the line; CR and LF end both.
						if (ch == '\t'){
							tabAfter = true;
						}else{
							lastWord = true;
						}
						if(shouldWrap(first, fontMetrics.stringWidth(wordText.toString()))){
							index = wrapWord(index,lastSpace,firstIndex,wordText);
							lastWord = true;
						}
						finishExtract = 1;
					}
				}
            } while(finishExtract == 0);

			text = new String(wordText);
			this.lastIndex = index;

			return index + 1;
		}

		/**
		 * The room left is measured from this word's offset to area.width.
		 */
		private boolean shouldWrap(boolean first, int width){
			return wrap && !first && width > area.width - xOffset;
		}

		/**
		 * Example: a word starting at 10 holds "ab cd", overflows at 14 and has lastSpace 12. It
		 * is cut to "ab " and 12 is returned, so the next word starts at 13. When no space was
		 * passed, the index steps back to firstIndex - 1, so the next extraction restarts at
		 * firstIndex.
		 */
		public int wrapWord(int index,int lastSpace,int firstIndex,StringBuffer wordText) {
	/*--------------------------------------------------------------------
	 * PURPOSE   : cut the word back to the last space that fits
	 * RETURN    : the index of the last char of the word
	 *--------------------------------------------------------------------*/
			wordText.setLength(wordText.length() - (index - lastSpace));

			index = lastSpace;

			if(index == firstIndex)index--;

			return index;
		}

		public boolean isLastWord(){
	/*--------------------------------------------------------------------
	 * INPUT     : -
	 * OUPUT     : -
	 * RETURN    : true if this is the last word in the line, false otherwise.
	 * PURPOSE   : test if this is the last word in the line.
	 *--------------------------------------------------------------------*/
		return lastWord;
		}

		/**
		 * Counts positions from firstIndex to lastIndex inclusive, which can include the delimiter
		 * that ended the word.
		 */
		public int getNumChars(){
	/*--------------------------------------------------------------------
	 * INPUT     : -
	 * OUPUT     : -
	 * RETURN    : The number of significant chars in this word
	 *--------------------------------------------------------------------*/
			return lastIndex - firstIndex + 1;
		}

		public int getTabsBefore(){
	/*--------------------------------------------------------------------
	 * INPUT     : -
	 * OUPUT     : -
	 * RETURN    : The number of tab characters immediately preceding this word
	 * PURPOSE   : Retrieve the number of tab characters immediately preceding 
	 *  this word
	 *--------------------------------------------------------------------*/
		return tabsBefore;
		}

		public boolean getTabAfter(){
	/*--------------------------------------------------------------------
	 * INPUT     : -
	 * OUPUT     : -
	 * RETURN    : true if the word is terminated by a tab character
	 * PURPOSE   : Test whether the word is terminated by a tab character
	 *--------------------------------------------------------------------*/
		return tabAfter;
		}

		public int getFirstColorIndex(){
	/*--------------------------------------------------------------------
	 * RETURN    : the index of the first colour markup within this
	 *             word, or -1 if there is none
	 *--------------------------------------------------------------------*/
			int numColors = colors.size();
			int i;
			ColorMarkup colorMarkup;
			int returnValue = -1;
			for(i = 0; i < numColors; i++){
				colorMarkup = (ColorMarkup) colors.elementAt(i);
				if(colorMarkup != null && colorMarkup.getIndex() >= firstIndex && colorMarkup.getIndex() <= lastIndex) {
					returnValue = i;
					break;
				}
			}
			return returnValue;
		}

		public int getLastColorIndex(int first){
	/*--------------------------------------------------------------------
	 * INPUT     : first: index of the first colour markup of this word
	 * RETURN    : the index of the last colour markup within this word
	 *--------------------------------------------------------------------*/
		int colorIndex = first;
		int i;
		int numColors = colors.size();
		ColorMarkup colorMarkup;
			for(i = colorIndex + 1; i < numColors; i++){
				colorMarkup = (ColorMarkup) colors.elementAt(i);
					if(colorMarkup != null)
					{
						if(colorMarkup.getIndex() <= this.lastIndex){
						colorIndex = i;
					}else{
						return colorIndex;
				}
			}
		}
		return colorIndex;
		}

        /**
         * Only one link is tracked at a time, and it moves on once its last character has been
         * drawn, so words must be rendered in text order. The bottom left uses the baseline; the
         * top right is one ascent above it.
         */
        public void updateHyperText(int baseX, int baseY){
	/*--------------------------------------------------------------------
	 * INPUT     : baseX, baseY: the position of this word
	 * PURPOSE   : store the position of the current link if it starts or
	 *             ends in this word
	 *--------------------------------------------------------------------*/
		int currentHyperTextStartIndex, currentHyperTextEndIndex;
		int length;
		int size;
		HyperTextMarkup markup;

		size = hyperText.size();

		if(currentHyperTextMarkup < size) {
	/* get the current hypertext markup */
			markup = (HyperTextMarkup) hyperText.elementAt(currentHyperTextMarkup);

	/* find the position of the first character of the link */
            currentHyperTextStartIndex = markup.getStartIndex();
			if(currentHyperTextStartIndex >= firstIndex &&
			   currentHyperTextStartIndex <= lastIndex){ //the first char is in the current word
				int startX = baseX;
				if(currentHyperTextStartIndex > firstIndex) {
					length = currentHyperTextStartIndex - firstIndex;
					startX += fontMetrics.stringWidth(text.substring(0,length));
				}

				markup.setBottomLeft(new Point(startX,baseY));
			}

	/* find the position of the last character of the link */
            currentHyperTextEndIndex = markup.getEndIndex();
			if(currentHyperTextEndIndex >= firstIndex &&
			   currentHyperTextEndIndex <= lastIndex){ // the last char is in the current word
				if(currentHyperTextEndIndex > firstIndex) {
					length = currentHyperTextEndIndex - firstIndex;
					baseX += fontMetrics.stringWidth(text.substring(0,length));
				}

				markup.setTopRight(new Point(baseX,
									baseY - fontMetrics.getAscent()));
				currentHyperTextMarkup++;
			}
		}
		}
	}

	/**
	 * Word offsets are relative to the line's left edge, and yOffset holds the baseline relative
	 * to the top of the area.
	 */
	class Line{
/*------------------------------------------------------------------------------
 * INFORMATION       For use by application or HAVi code, this class
 *                   encapsulates information about a line within a String
 *                   passed to the DVBTextRenderer. A line is considered to be
 *                   a section of the input string bounded by \n characters.
 * THREAD-SAFE       No
 *--------------------------------------------------------------------------*/
		private Vector words = new Vector();
		private int yOffset = 0;
		private int lineWidth = 0;
		private int stringLength = 0;
		private FontMetrics fontMetrics;
		private int hAlignment = LEFT_ALIGN;
  
		/**
		 * The single empty word lets a line that never ran extractNextLine render nothing;
		 * extractNextLine replaces the list.
		 */
		Line(FontMetrics fontMetrics,int lineWidth,int hAlignment,int firstIndex){
	/*--------------------------------------------------------------------
	 * INPUT     : - fontMetrics: A FontMetrics describing the font in use,
	 *             used to measure the width of the line.
	 *             - lineWidth: The maximum width available for this line
	 *             - hAlignment: A horizontal alignment attribute (one of
	 *             LEFT_ALIGN, RIGHT_ALIGN or CENTER_HORIZONTAL)
	 *             used for calculating the horizontal spacing of words 
	 *             within the line.
	 *             - firstIndex: the position of the first char of the line.
	 * PURPOSE   : Construct a Line
	 *--------------------------------------------------------------------*/
			this.fontMetrics = fontMetrics;
			this.lineWidth = lineWidth;
			this.hAlignment = hAlignment;
			words.addElement(new Word(fontMetrics,firstIndex));
		}

		public void setWidth(int lineWidth){
	/*--------------------------------------------------------------------
	 * INPUT     : The new width for this line, in pixels
	 * RETURN    : -
	 *--------------------------------------------------------------------*/
			this.lineWidth = lineWidth;
		}
  
		public void setYOffset(int yOffset){
	/*--------------------------------------------------------------------
	 * INPUT     : The new vertical offset for this line, in pixels
	 * RETURN    : -
	 * PURPOSE   : set the position of the bottom of this line, relative 
	 *             to the top of the text 
	 *--------------------------------------------------------------------*/
			this.yOffset = yOffset;
		}

		public int getYOffset(){
			return yOffset;
		}
  
		public void render(int baseX,int baseY,Graphics g) {
	/*--------------------------------------------------------------------
	 * INPUT     : - baseX The X co-ordinate of the top left hand corner
	 *				   of the formatting area.
	 *             - baseY The Y co-ordinate of the top left hand corner
	 *				   of the formatting area.
	 *             - g	   A Graphics context in which this line is to be 
	 *				   rendered.
	 * PURPOSE   : Render this line.
	 *--------------------------------------------------------------------*/
			int i;
			int numWords = words.size();
			Word word;
    
			for(i = 0; i < numWords; i++){
				word = (Word) words.elementAt(i);
				word.render(baseX,baseY + yOffset,g);
			}
		}

		/**
		 * Words are added while the running offset stays below lineWidth. The word that reaches it
		 * ends the line without being added, and its start is returned as the start of the next
		 * line. stringLength keeps the offset after the last accepted word, before its trailing
		 * space.
		 */
		public int extractNextLine(String unfinishedText, int firstIndex){
		words = new Vector();
		Word word = null;
		boolean finished = false;
		int alignOffset = 0;
		int lastIndex = firstIndex;

        while(!finished){
			word = new Word(fontMetrics,lastIndex);
			word.setXOffset(alignOffset);

			lastIndex = word.extractNextWord(unfinishedText, lastIndex,(words.size() == 0));
			
			alignOffset = appendTabSpace(alignOffset,word.getTabsBefore());

			alignOffset += word.getWidth();
                if(alignOffset >= lineWidth && wrap){
                    finished = true;
                }else{
				stringLength = alignOffset;
					if (!word.isLastWord()) alignOffset = appendSpace(alignOffset, word);
					firstIndex = lastIndex;
					words.addElement(word);
				}

				if(word.isLastWord())finished = true;
			}
			
			// A line that would otherwise hold no word takes the overflowing word at offset 0. So
			// every call moves forward through the text and the loop in initialise ends; the word
			// is clipped when aligned.
			if(alignOffset >= lineWidth && wrap && words.size() == 0 && wrap){ // word has to be wrapped
				firstIndex = lastIndex;
				if(word.getText().length() > 0){ // the word contains chars
					word.setXOffset(0);
					words.addElement(word);
				}
				stringLength = word.getWidth();
			}
			setHAlign(hAlignment);
			return firstIndex;
		}

		public void setHAlign(int align) {
	/*--------------------------------------------------------------------
	 * INPUT     : align: the horizontal alignment
	 * RETURN    : -
	 * PURPOSE   : position the words of this line according to the alignment
	 *--------------------------------------------------------------------*/
			switch (align) {
				case LEFT_ALIGN:
					alignLeft();
					break;

				case RIGHT_ALIGN:
					alignRight();
					break;

				case CENTER_HORIZONTAL:
					alignCenter();
					break;
			}
		}
		
		private int appendSpace(int alignOffset, Word word) {
	/*--------------------------------------------------------------------
	 * PURPOSE   : add the space after a word (next tab stop if the word
	 *             ends with a tab and the line is left aligned)
	 *--------------------------------------------------------------------*/
			if(this.hAlignment == LEFT_ALIGN && word.getTabAfter() == true){
				alignOffset = appendTabSpace(alignOffset,1);
			}else{
				alignOffset += space;
			}
			return alignOffset;
		}

		/**
		 * Rounds down to a tab stop and then moves on by the given number of stops. Example with
		 * 56: offset 70 and one stop give 112; with zero stops it gives 56, while an offset
		 * already on a stop stays the same. A spacing of 0 leaves the offset unchanged.
		 */
		private int appendTabSpace(int alignOffset, int tabNumberAfter) {
	/*--------------------------------------------------------------------
	 * PURPOSE   : advance the offset by the given number of tab stops
	 *--------------------------------------------------------------------*/
			if (horizontalTabSpace <= 0) return alignOffset;
			alignOffset /= horizontalTabSpace;
			alignOffset += tabNumberAfter;
			alignOffset *= horizontalTabSpace;
			return alignOffset;
		}

		/**
		 * Each word is clipped before its width is added, so the next word is placed after the
		 * clipped width.
		 */
		private void alignLeft(){
			int alignOffset = 0;
			int i;
			
			for(i = 0; i < words.size(); i++){
				Word word = (Word) words.elementAt(i);
				alignOffset = appendTabSpace(alignOffset, word.getTabsBefore());
				word.setXOffset(alignOffset);
				word.clip();
				alignOffset += word.getWidth();
				alignOffset = appendSpace(alignOffset, word);
			}
		}

		/**
		 * Right and centre alignment start from the free width and put one space width between
		 * words, with no tab stops. Example: line width 200 and content 150 start at 50 when right
		 * aligned and at 25 when centred.
		 */
		private void align(int alignOffset){
			int i;
			Word word;
			
			for(i = 0; i < words.size(); i++){
				word = (Word) words.elementAt(i);
				word.setXOffset(alignOffset);
				word.clip();
				alignOffset += word.getWidth() + space;
			}
		}
		
		private void alignRight(){
			align(lineWidth - stringLength);
		}
		
		private void alignCenter(){
			align((lineWidth - stringLength)/2);
		}
	}
}
