/*
 * Describes how a key is shown to the user: as a color, a text label, an image, or a combination
 * of these. type is a bit mask kept in step with the three values: each protected setter sets its
 * flag for a non-null value and clears it for null. isSupported reports whether any bit of type is
 * set. HRcCapabilities builds instances through the package-private constructor.
 */
package org.havi.ui.event;

import java.awt.Color;
import java.awt.Image;

public class HEventRepresentation {

    private int type;
    private String text;
    private Color color;
    private Image symbol;
    /**
     * The flags are distinct bits so they can combine; a string with a color gives type 3.
     */
    public static final int ER_TYPE_NOT_SUPPORTED = 0;
    public static final int ER_TYPE_STRING = 1;
    public static final int ER_TYPE_COLOR = 2;
    public static final int ER_TYPE_SYMBOL = 4;

    protected HEventRepresentation() {
        this(null, null, null);
    }

    /**
     * The fields start as null and type as 0, and each setter then adds its own flag.
     */
    HEventRepresentation(final Color color, final String text, final Image symbol) {
        this.text = null;
        this.color = null;
        this.symbol = null;
        setColor(color);
        setString(text);
        setSymbol(symbol);
    }

    public boolean isSupported() {
        return this.type != ER_TYPE_NOT_SUPPORTED;
    }

    protected void setType(final int type) {
        // subclasses may use type bits beyond the three standard flags
        if (type < 0 || (getClass() == HEventRepresentation.class && type > 7)) {
            throw new IllegalArgumentException("unsupported representations type");
        }
        // Replaces the whole mask, which later setter calls then adjust one bit at a time.
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    protected void setColor(final Color color) {
        this.color = color;
        adaptType(color, ER_TYPE_COLOR);
    }

    public Color getColor() {
        return this.color;
    }

    protected void setString(final String text) {
        this.text = text;
        adaptType(text, ER_TYPE_STRING);
    }

    public String getString() {
        return this.text;
    }

    protected void setSymbol(final Image symbol) {
        this.symbol = symbol;
        adaptType(symbol, ER_TYPE_SYMBOL);
    }

    /**
     * Sets the flag when present is non-null and clears it otherwise, leaving the other bits
     * untouched.
     */
    private void adaptType(final Object present, final int flag) {
        if (present != null) {
            this.type |= flag;
        } else {
            this.type &= ~flag;
        }
    }

    public Image getSymbol() {
        return this.symbol;
    }
}
