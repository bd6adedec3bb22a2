package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HKeyEvent;
import org.havi.ui.event.HKeyListener;
import org.havi.ui.event.HTextEvent;
import org.havi.ui.event.HTextListener;

/**
 * A single-line text entry. The text is the same in every state and is cut to maxChars whenever it
 * is set. After setCaretCharPosition, the caret lies within 0..text length.
 */
public class HSinglelineEntry extends HVisible
implements HTextValue
{
    private final static String ENTNAME = HSinglelineEntry.class.getName();

    /**
     * Created at the end of the constructor. Every focus, sound and navigation call delegates to
     * it, so those calls need construction to have finished.
     */
    private FocusManager fm;


    /**
     * The default maximum number of characters.
     */
    private static final int DEFAULT_MAX_CHARS = 16;

    /**
     * The echo character; the zero character means that no echo character is set.
     *
     * @see getEchoChar setEchoChar
     */
    private char echoChar = (char) 0;

    /**
     * Defines what characters can be entered in the entry field.
     *
     * @see setType getType
     */
    private int type = INPUT_ANY;

    /**
     * A HTextListener that will be initialized later.
     */
    private HTextListener textListenerList = null;

    /**
     * A HKeyListener that will be initialized later.
     */
    private HKeyListener keyListenerList = null;

    /**
     * The maximum number of characters is initialized to 16.
     *
     * @see DEFAULT_MAX_CHARS
     */
    private int maxChars = DEFAULT_MAX_CHARS;

    /**
     * The caret is initialized at the beginning of the String.
     *
     * @see getCaretCharPosition setCaretCharPosition
     */
    private int caretPosition = 0;

    /**
     * The edit mode is initialized to false.
     *
     * @see setEditMode getEditMode
     */
    private boolean editMode = false;

    /**
     * One change record, reused by every setter that notifies the look. Each notification
     * overwrites its hint and data, so a look that keeps the array will see it change on the next
     * call.
     */
    private final HChangeData[] changeData = new HChangeData[] {
      new HChangeData(0, null)
    };

    /**
     * An array containing the characters that are valid when typing.
     */
    private char[] validInputChars = null;

    /**
     * The look used for new HSinglelineEntry objects.
     */
    
    private static HSinglelineEntryLook defaultLook = new HSinglelineEntryLook();

    /**
     * Width and height of -1 mean no default size is set. The limit is DEFAULT_MAX_CHARS.
     */
    public HSinglelineEntry()
    {
      this(null, 0, 0, -1, -1,
           DEFAULT_MAX_CHARS, null, null);
    }

    public HSinglelineEntry(int maxChars)
    {
      this(null, 0, 0, -1, -1,
           maxChars, null, null);
    }

    public HSinglelineEntry(int x, int y, int width, int height, int maxChars)
    {
      this(null, x, y, width, height, maxChars, null, null);
    }

    /**
     * Order matters here. maxChars is set before the text because setTextContent truncates to
     * getMaxChars(): with maxChars 4, "hello" is stored as "hell". The look is set before the text
     * so that caret changes can be reported to it.
     */
    public HSinglelineEntry(String text, int x, int y,
                            int width, int height, int maxChars,
                            Font font, Color color)
    {
        super(null, x, y, width, height);

        // Set the default size
        if (width != -1 && height != -1)
        {
            setDefaultSize(new Dimension(width, height));
        }
        
        // Set the default look unless this is an HMultilineEntry
        if (!(this instanceof HMultilineEntry))

        {
	            // A failure is only logged, and construction continues.
	            try
		        {
                        setLook(defaultLook);
		        }
		        catch (HInvalidLookException e)
		        {
	                  Log.debug(ENTNAME, e, "setLook() failed");
		        }
        }

        // setFont
        setFont(font);

        // setMaxChars

        setMaxChars(maxChars);

        // setText
        setTextContent(text, HState.ALL_STATES);

        // A null color keeps the inherited foreground.
        if (color != null)
        {
            setForeground(color);
        }

        fm = new FocusManager(this);
    }

    public HSinglelineEntry(String text, int maxChars, Font font, Color color)
    {
        this(text, 0, 0, -1, -1, maxChars, font, color);
    }

    public void addHFocusListener(HFocusListener listener)
    {
        fm.addHFocusListener(listener);
    }

    /**
     * Listeners are chained through HEventMulticaster. The field stays null while none are
     * registered, and the fire methods check for that.
     */
    public void addHKeyListener(HKeyListener listener)
    {
        keyListenerList =
            HEventMulticaster.add(keyListenerList, listener);
    }

    public void addHTextListener(HTextListener listener)
    {
        textListenerList = HEventMulticaster.add(textListenerList,listener);
    }

    /**
     * setCaretCharPosition clamps the move, so at either end of the text this does nothing and the
     * look is not notified.
     */
    public void caretNextCharacter()
    {
        setCaretCharPosition (getCaretCharPosition() + 1) ;
    }

    public void caretPreviousCharacter()
    {
        setCaretCharPosition (getCaretCharPosition() - 1) ;
    }

    /**
     * Removes the character at the caret and leaves the caret in place: "abcd" with caret 1
     * becomes "acd" with caret 1. Returns false and changes nothing when the text is null or the
     * caret is at the end.
     */
    public boolean deleteNextChar()
    {
        boolean deleted = false ;
        String  buffer = getTextContent(HState.NORMAL_STATE) ;
        if(buffer != null)
        {
            int length = buffer.length() ;
            StringBuffer string = new StringBuffer(buffer);
        
            int caretPos = getCaretCharPosition() ;

            if (caretPos < length)
            {
                for (int offset = caretPos ; offset < (length-1) ; offset++)
                {
                    string.setCharAt(offset, string.charAt(offset+1)) ;
                }
                string.setLength(length-1) ;
            
                // false keeps the caret where it is instead of moving it to the end of the text.
                setTextContent(string.toString(), HState.ALL_STATES, false);
    
                // Re-apply the caret position after the edit.
                setCaretCharPosition (getCaretCharPosition() ) ;

                fireTextChanged(HTextEvent.TEXT_CHANGE);
                deleted = true ;
            }
        }
            
        return deleted ;
    }

    /**
     * Removes the character before the caret and moves the caret back one: "abcd" with caret 2
     * becomes "acd" with caret 1. Returns false at caret 0.
     */
    public boolean deletePreviousChar()
    {
        boolean deleted = false ;

        int caretPos = getCaretCharPosition() ;

        if(caretPos != 0)
        {
            StringBuffer string = new StringBuffer(getTextContent(HState.NORMAL_STATE));
            int length = string.length() ;

            for (int offset = caretPos - 1 ; offset < (length-1) ; offset++)
            {
                string.setCharAt(offset, string.charAt(offset+1)) ;
            }
            string.setLength(length-1) ;

            // This keeps the caret but clamps it to the new length. With "abc" and caret 3, the
            // caret is already 2 after this call, so the check below does not step back a second
            // time.
            setTextContent(string.toString(), HState.ALL_STATES, false);

            // Move the caret back unless the edit already moved it.
            if (caretPos == getCaretCharPosition())
                caretPreviousCharacter() ;

            fireTextChanged(HTextEvent.TEXT_CHANGE);
            deleted = true ;
        }
        return deleted ;
    }

    /**
     * Compares against the value echoChar starts with, so a new entry reports no echo character
     * until setEchoChar gives it a different one.
     */
    public boolean echoCharIsSet()
    {
        //return the state of HSinglelineEntry, if set or not
        return (echoChar != (char) 0);
    }

    /**
     * Forwards the incoming event object itself rather than building a new one.
     */
    private void fireCaretMoved(HTextEvent e)
    {
        if (textListenerList != null)
        {
            textListenerList.caretMoved(e);
        }

    }

    /**
     * Listeners are called on the caller's thread, after the text or mode has already changed.
     */
    private void fireTextChanged(int id)
    {
        if (textListenerList != null)
        {
            textListenerList.textChanged(new HTextEvent(this, id));
        }
    }
    /**
     * Gets the caret position.
     * @return The caret position.
    */
    public int getCaretCharPosition()
    {
        return caretPosition;
    }

    public static HSinglelineEntryLook getDefaultLook()
    {
        return defaultLook;
    }

    /**
     * Gets the echo character of the HSinglelineEntry.
     * @return The echo character of the HSinglelineEntry.
     */
    public char getEchoChar()
    {
       //return echo character of HSinglelineEntry
       return echoChar;
    }

    public boolean getEditMode()
    {
        //return current editMode of HSinglelineEntry
        return editMode;
    }

    public HSound getGainFocusSound()
    {
        return fm.getGainFocusSound();
    }

    public HSound getLoseFocusSound ()
    {
        return fm.getLoseFocusSound();
    }

    public int getMaxChars()
    {
        return maxChars ;
    }

    public int getMaxCharsPerLine()
    {
        return getMaxChars();
    }

    public HNavigable getMove(int direction)
    {
        return fm.getMove(direction);
    }

    /**
     * Returns an array of navigation key values.
     * @return The keys.
     */
    public int[] getNavigationKeys()
    {
        return fm.getNavigationKeys();
    }


    /**
     * Returns the text currently set into the HSinglelineEntry Object.
     * The state parameter is ignored; the normal state text is returned.
     * @param state Ignored.
     * @return The text currently set into the HSinglelineEntry Object.
     */
    public String getTextContent(int state)
    {
         // All text setters here store ALL_STATES, so the NORMAL_STATE text stands for every
         // state.
         return super.getTextContent(HState.NORMAL_STATE);
    }

    public int getType()
    {
        //return the current type of HSinglelineEntry
        return type;
    }

    /**
     * Gets the valid input.
     * @return The valid input.
     */
    public char[] getValidInput()
    {
        //return the valid input for HSinglelineEntry
        return validInputChars;
    }

    /**
     * Inserts at the caret and advances the caret by one: "ac" with caret 1 plus 'b' gives "abc"
     * with caret 2. Returns false, with no change, once the text holds maxChars characters. With
     * maxChars 0, nothing can be inserted.
     */
    public boolean insertChar(char c)
    {
        boolean inserted = false ;
       
        String string = getTextContent(HState.NORMAL_STATE);
        int length = 0;

        // A null text counts as empty, so the first insert works.
        if (string == null)
        {
            string = "";
        }
        else
        {
            length = string.length() ;
        }

        if(length  < getMaxChars())
        {
            StringBuffer buffer = new StringBuffer(string);
            buffer.insert(getCaretCharPosition(), c);

            setTextContent(buffer.toString(),HState.ALL_STATES,false);

            // Advanced only after the longer text is stored; otherwise the clamp would hold the
            // caret at the old length.
            this.caretNextCharacter();
            inserted = true ;

            fireTextChanged(HTextEvent.TEXT_CHANGE);
        }    
        
        return inserted ;
    }

    public boolean isSelected()
    {
        return fm.isSelected();
    }

    /**
     * The focus manager handles the event first. Losing focus then always ends edit mode.
     */
    public void processHFocusEvent(HFocusEvent e)
    {
        fm.processHFocusEvent(e);
        
        if (e.getID() == HFocusEvent.FOCUS_LOST)
        {
            setEditMode(false);
        }
    }

    /**
     * Processes the key events destined for this HSinglelineEntry. it
     * triggers the corresponding event type methods of listeners.
     * @param e The key event to be processed.
     */
    public void processHKeyEvent(HKeyEvent e)
    {
        // Only handle key presses when enabled and not yet consumed
        if (isEnabled() && !e.isConsumed() && e.getID() == HKeyEvent.KEY_PRESSED)
        {
            // Keys edit the text only in edit mode. Key listeners still hear every enabled,
            // unconsumed press.
            if (getEditMode())
            {
                switch (e.getKeyCode())
                {
                case KeyEvent.VK_DELETE:
                    deleteNextChar();
                    break;
                  
                case KeyEvent.VK_BACK_SPACE:
                    deletePreviousChar();
                    break;

                default:
                    // insertChar can still refuse the character when the text is full; that case
                    // is silent.
                    if (HToolkit.isValidChar(this, e.getKeyChar()))
                    {
                        insertChar(e.getKeyChar());
                    }
                    break;
                }
            }

            if (keyListenerList != null)
            {
                keyListenerList.keyPressed(e);
            }
        }
        // Reached for every event, including disabled and consumed ones.
        super.processKeyEvent(e);
    }

    /**
     * Handles edit mode changes and caret movements.
     * @param e The HTextEvent to be processed.
     */
    public void processHTextEvent(HTextEvent e)
    {
        if (isEnabled()) {
            switch (e.getID())
            {
            case HTextEvent.TEXT_START_CHANGE:
              // Edit mode starts only while the interaction state is exactly FOCUSED_STATE.
              if (getInteractionState() == HState.FOCUSED_STATE)
                    {
                        setEditMode(true);
                    }
                break;

            case HTextEvent.TEXT_END_CHANGE:
                    setEditMode(false);
                break;

            case HTextEvent.CARET_NEXT_CHAR:
                {
                    int caretPos = getCaretCharPosition();
                    caretNextCharacter();
                    // caretMoved fires only if the caret really moved, so nothing is fired at
                    // either end of the text.
                    if (caretPos != getCaretCharPosition())
                        fireCaretMoved(e);
                }
                break;

            case HTextEvent.CARET_PREV_CHAR:
                {
                    int caretPos = getCaretCharPosition();
                    caretPreviousCharacter();
                    if (caretPos != getCaretCharPosition())
                        fireCaretMoved(e);
                }
                break;
            };
        }
    }

    /**
     * A press asks to enter edit mode, which still needs focus. Leaving the component ends edit
     * mode. The event always continues to super.
     */
    protected void processMouseEvent(MouseEvent e)
    {
        switch (e.getID())
        {
        case MouseEvent.MOUSE_PRESSED:
            if (!editMode)
                processHTextEvent(new HTextEvent(this,HTextEvent.TEXT_START_CHANGE));
            
            break;

        case MouseEvent.MOUSE_EXITED:
            if (editMode)
                processHTextEvent(new HTextEvent(this,HTextEvent.TEXT_END_CHANGE));
            
            break;

        default:
            break;
        }
        super.processMouseEvent(e);
    }

    public void removeHFocusListener(HFocusListener listener)
    {
        fm.removeHFocusListener(listener);
    }

    public void removeHKeyListener(HKeyListener listener)
    {
        keyListenerList = HEventMulticaster.remove(keyListenerList, listener);
    }

    public void removeHTextListener(HTextListener listener)
    {
        textListenerList = HEventMulticaster.remove(textListenerList,listener);
    }

    /**
     * Sets the caret position.
     * @param caretCharPosition The value to set the carat to.
     */
    public int setCaretCharPosition(int caretCharPosition)
    {
        //set a new caret char position to HSinglelineEntry
        String string = getTextContent(HState.NORMAL_STATE);
        int length = 0;

        if (string != null)
        {
            length = string.length() ;
        }

        int newPosition = caretCharPosition;
        
        if ( newPosition < 0)
        {
            newPosition = 0;
        }
        else
        {
            if (newPosition > length) 
            {
                newPosition = length;
            }
        }

        // The look is told only of a real change, and receives the previous position.
        if(caretPosition != newPosition)
        {
            Integer prevPos = new Integer(caretPosition) ;
            caretPosition = newPosition ;

            HLook look = getLook();

            if ( look != null )
            {    
                changeData[0].hint = CARET_POSITION_CHANGE;

                changeData[0].data = prevPos;

                look.widgetChanged(this, changeData);
            }
        }

        return newPosition;
    }

    public static void setDefaultLook(HSinglelineEntryLook look)
    {
        defaultLook = look;
    }

    /**
     * set the echo character of the HSinglelineEntry.
     * @param echo the echo character of the HSinglelineEntry.
     */
    public void setEchoChar(char echo)
    {
        //set a new echo character for HSinglelineEntry
        if (echoChar != echo)
        {
            char prevChar = echoChar ;
            echoChar = echo ;
            
            HLook look = getLook();

            if ( look != null )
            {    
                changeData[0].hint = ECHO_CHAR_CHANGE;

                changeData[0].data = new Character(prevChar);

                look.widgetChanged(this, changeData);
            }
        }
    }

    public void setEditMode( boolean _editMode)
    {
        // Does nothing when the mode is unchanged. Otherwise the look is updated before text
        // listeners hear of it.
        if (_editMode != editMode)
        {
            editMode = _editMode;

            HLook look = getLook();

            if ( look != null )
            {    
              changeData[0].hint = EDIT_MODE_CHANGE;

              // The look receives the previous edit mode
              changeData[0].data = _editMode ? Boolean.FALSE : Boolean.TRUE;

              look.widgetChanged(this, changeData);
            }

            if (_editMode)
            {
                fireTextChanged(HTextEvent.TEXT_START_CHANGE);
            }
            else
            {
                fireTextChanged(HTextEvent.TEXT_END_CHANGE);
            }
        }
    }

    public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right)
    {
        fm.setFocusTraversal(up, down, left, right);
    }

    public void setGainFocusSound ( HSound sound )
    {
        fm.setGainFocusSound(sound);
    }

    public void setLook(HLook look) throws HInvalidLookException
    {
        // null is accepted. Any look that is not an HSinglelineEntryLook is rejected.
        if (look == null || look instanceof HSinglelineEntryLook)
        {
             super.setLook(look);
        }
        else
        {
             throw new HInvalidLookException();
        }
    }

    public void setLoseFocusSound ( HSound sound )
    {
         fm.setLoseFocusSound(sound);
    }

    /**
     * Set the max number of characters.
     * @param maxNumberOfChars The number of characters to set the max to.
     */
    public void setMaxChars(int maxNumberOfChars)
    {
        //set the new max number characters to HSinglelineEntry
        if (maxNumberOfChars < 0)
        {
             maxChars = 0;
        }
        else
        {
             maxChars = maxNumberOfChars;
        } 
    }

    /**
     * Sets the max number of characters.
     * @param maxCharsPerLine The number of characters per
     * line to set the max to.
     */
    public void setMaxCharsPerLine(int maxCharsPerLine)
    {
        //set the new max number charaters to HSinglelineEntry
        setMaxChars(maxCharsPerLine);
    }

    public void setMove(int direction, HNavigable navigable)
    {
        fm.setMove(direction, navigable);
    }

    /**
     * Sets the text into the HSinglelineEntry Object for all states and
     * moves the caret to the end of the text.
     * @param txt the txt object to set into the HSinglelineEntry Object
     * @param state Ignored.
     */
    public void setTextContent(String txt, int state)
    {
              setTextContent(txt, state, true);
    }

    /**
     * Text is cut to maxChars, and the state is ignored. With moveCaretToEnd true, the
     * untruncated length is requested and the clamp reduces it: "hello" with maxChars 3 gives
     * "hel" with caret 3. With false, the caret is kept but re-clamped to the new text. A null
     * text resets the caret to 0.
     */
    void setTextContent(String txt, int state, boolean moveCaretToEnd)
    {
        if (txt == null)
        {
            super.setTextContent(txt, HState.ALL_STATES);

            setCaretCharPosition(0);
        }
        else
        {
            String str = txt;

            int maxNumberOfChars = getMaxChars();

            if(txt.length() > maxNumberOfChars)
            {
                str = txt.substring(0, maxNumberOfChars);
            }

            super.setTextContent(str, HState.ALL_STATES);

            if  (moveCaretToEnd)
            {
                setCaretCharPosition(txt.length());
            }
            else
            {
                setCaretCharPosition(getCaretCharPosition());
            }
        }
    }

    /**
     * sets the type of this HSinglelineEntry
     * @param type Type of this HSinglelineEntry
     */
    public void setType(int type)
    {
        // set the new type for HSinglelineEntry
        this.type = type;
    }

    /**
     * Sets the characters that are valid input.
     * @param chars the given input to be valid for this HSinglelineEntry
     */
    public void setValidInput(char[] chars)
    {
        //set the a valid input for the HSinglelineEntry
        validInputChars = chars;
    }

}
