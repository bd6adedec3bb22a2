package com.philips.bluray.ui.dvb;

import java.util.ArrayList;

/**
 * One font from the font index: name, format, file, allowed styles and allowed size range. By
 * default it accepts every style and sizes from 0 to Integer.MAX_VALUE.
 */
public class FontEntry {
    private String name;
    private String format;
    private ArrayList styles = new ArrayList();
    private int minsize = 0;
    private int maxsize = Integer.MAX_VALUE;
    private String filename;

    /**
     * Sets the name for this font (without style).
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name for this font (without style).
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the filename that contains the font itself.
     */
    public void setFileName(String filename){
        this.filename = filename;
    }

    /**
     * Returns the filename that contains the font itself.
     */
    public String getFileName(){
        return filename;
    }

    /**
     * Adds a style to the style set.
     * It should be possible to add the same style more than once.
     */
    public void addStyle(int style) {
        // Duplicates are kept in the list. hasStyle only tests membership, so a repeated style
        // does not change its result.
        styles.add(new Integer(style));
    }

    /**
     * Returns true if this font has the style given.
     */
    public boolean hasStyle(int style) {
        boolean hasStyle = false;

        // An empty style list means no restriction, so any style asked for matches.
        if (!styles.isEmpty()) {
            for (int index=0; index < styles.size(); index++) {
                if (style == ((Integer)styles.get(index)).intValue()) {
                    hasStyle = true;
                    break;
                }
            }
        }
        else { // No styles added, so the font has all
            // possible styles
            hasStyle = true;
        }
        return hasStyle;
    }

    /**
     * Sets the allowable size range.
     * Each font has a size range within which it can be created.
     * Examples: an exact size font has, e.g., size range 28 - 28;
     * a vector font can have 10 - maxint.
     */
    public void setSize(int minsize, int maxsize) {
        // Both bounds are stored as given. FontParser rejects negative bounds and min greater than
        // max before calling this.
        this.minsize = minsize;
        this.maxsize = maxsize;
    }

    /**
     * Returns true if the size given falls within the size
     * range allowed for this font.
     */
    public boolean hasSize(int size) {
        // Both bounds are inclusive, so a range of 28 - 28 accepts only size 28.
        return size >= minsize && size <= maxsize;
    }

    /**
     * Sets the font format.
     */
    public void setFontFormat(String format){
        this.format = format;
    }

    /**
     * Returns a string representation of this FontEntry.
     */
    public String toString() {
        String s = "Fontname: " + name +
            ", format: " + format +
            ", min size: " + minsize +
            ", max size: " + maxsize +
            ", filename: " + filename;

        // The style part is left out when no styles were added, which fits the "all styles"
        // meaning of an empty list.
        if (!styles.isEmpty()) {
            s += ", Styles: ";
            for (int i = 0; i < styles.size(); i++) {
                s += styles.get(i);
                if (i < styles.size() - 1) s += ", ";
            }
        }
        return s;
    }
}
