package com.philips.bluray.jvmbi;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Creates fonts from font files and keeps the default font of the title.
 */
public class FontHandler {

    /**
     * The font of the current title; a patched VM would use it where no font is set.
     */
    private static Font defaultFont = null;

    private FontHandler() {
    }

    /**
     * Sets the font used where no font is given.
     */
    public static void setDefaultFont(Font font) {
        defaultFont = font;
    }

    /**
     * Releases a font made by createFont. Fonts of java.awt hold no resource of their own, so
     * only the default font reference is dropped.
     */
    public static void destroyFont(Font font) {
        if (font == defaultFont) {
            defaultFont = null;
        }
    }

    /**
     * Reads a TrueType/OpenType font file and derives the font of the given style and size. The
     * file is read with the platform's rights, as the player reads it; FontFactory has already
     * opened it with the rights it checks.
     *
     * @param url location of the font file
     * @param name the name asked for; the font keeps the name stored in the file
     * @param style Font.PLAIN, BOLD, ITALIC or BOLD|ITALIC
     * @param size point size
     * @return the font, or null when the file holds no valid font
     * @throws IOException if the file cannot be read
     */
    public static Font createFont(final URL url, String name, int style, int size) throws IOException {
        InputStream in;
        try {
            in = (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IOException {
                    return url.openStream();
                }
            });
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getException();
        }
        try {
            return Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(style, (float) size);
        } catch (FontFormatException e) {
            return null;
        } finally {
            in.close();
        }
    }
}
