package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.EventObject;

/**
 * A user input event, such as a key of the remote control.
 *
 */
public class UserEvent extends EventObject
{
    /** The family of key events. */
    public static final int UEF_KEY_EVENT = 1;

    private final int family;

    private final int type;

    private final int code;

    private final char keyChar;

    private final int modifiers;

    private final long when;

    /**
     * Constructor for a key pressed or released event.
     *
     * @param      source
     *             The object where the event originated.
     * @param      family
     *             The event family, e.g. UEF_KEY_EVENT.
     * @param      type
     *             The event type, e.g. KeyEvent.KEY_PRESSED.
     * @param      code
     *             The key code.
     * @param      modifiers
     *             The modifier keys held down.
     * @param      when
     *             The time the event occurred.
     */
    public UserEvent(Object source, int family, int type, int code, int modifiers, long when)
    {
        super(source);
        this.family = family;
        this.type = type;
        this.code = code;
        this.keyChar = KeyEvent.CHAR_UNDEFINED;
        this.modifiers = modifiers;
        this.when = when;
    }

    /**
     * Constructor for a key typed event.
     *
     * @param      source
     *             The object where the event originated.
     * @param      family
     *             The event family, e.g. UEF_KEY_EVENT.
     * @param      keyChar
     *             The character typed.
     * @param      when
     *             The time the event occurred.
     */
    public UserEvent(Object source, int family, char keyChar, long when)
    {
        super(source);
        this.family = family;
        this.type = KeyEvent.KEY_TYPED;
        this.code = KeyEvent.VK_UNDEFINED;
        this.keyChar = keyChar;
        this.modifiers = 0;
        this.when = when;
    }

    /**
     * @return     The event family.
     */
    public int getFamily()
    {
        return family;
    }

    /**
     * @return     The event type: KEY_PRESSED, KEY_RELEASED or KEY_TYPED.
     */
    public int getType()
    {
        return type;
    }

    /**
     * @return     The key code; VK_UNDEFINED for a key typed event.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * @return     The character typed; CHAR_UNDEFINED unless this is a key typed event.
     */
    public char getKeyChar()
    {
        return keyChar;
    }

    /**
     * @return     The modifier keys held down.
     */
    public int getModifiers()
    {
        return modifiers;
    }

    /**
     * @return     The time the event occurred.
     */
    public long getWhen()
    {
        return when;
    }

    /**
     * Used in debug logs.
     */
    public String toString()
    {
        return getClass().getName() + "[family=" + family + ", type=" + type + ", code=" + code
                + ", keyChar=0x" + Integer.toHexString(keyChar) + ", modifiers=" + modifiers
                + ", when=" + when + "]";
    }
}
