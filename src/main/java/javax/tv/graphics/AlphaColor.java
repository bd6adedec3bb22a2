/*
 * Color that keeps its alpha through brighter and darker by returning a DVBColor that pairs the
 * adjusted RGB with this color's alpha.
 */
package javax.tv.graphics;

import java.awt.Color;

import org.dvb.ui.DVBColor;

public class AlphaColor extends Color {

    public AlphaColor(float red, float green, float blue, float alpha) {
        super(red, green, blue, alpha);
    }

    public AlphaColor(int red, int green, int blue, int alpha) {
        super(red, green, blue, alpha);
    }

    public AlphaColor(int rgb, boolean hasalpha) {
        super(rgb, hasalpha);
    }

    /**
     * Copies the source's packed ARGB value with hasalpha set, so the source's alpha is kept.
     */
    public AlphaColor(Color clr) {
        super(clr.getRGB(), true);
    }

    public Color brighter() {
        Color col = super.brighter();
        int alpha = getAlpha();
        // The superclass result is kept only if it is already a DVBColor with the same alpha;
        // otherwise its RGB is rewrapped with this alpha, so a brightened (100,100,100,128)
        // becomes DVBColor(142,142,142,128).
        if ((col instanceof DVBColor) && (col.getAlpha() == alpha))
            return col;
        return new DVBColor(col.getRed(), col.getGreen(), col.getBlue(), alpha);
    }

    public Color darker() {
        Color col = super.darker();
        int alpha = getAlpha();
        if ((col instanceof DVBColor) && (col.getAlpha() == alpha))
            return col;
        return new DVBColor(col.getRed(), col.getGreen(), col.getBlue(), alpha);
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[r=").append(getRed()).append(",g=").append(
                getGreen()).append(",b=").append(getBlue()).append(",a=").append(getAlpha()).append("]")
                .toString();
    }

}
