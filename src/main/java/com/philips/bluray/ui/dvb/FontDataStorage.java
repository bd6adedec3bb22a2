package com.philips.bluray.ui.dvb;

import java.awt.Font;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dvb.application.AppID;

/**
 * Cache of the fonts FontFactory created, kept per application id. A font is stored under the
 * URL of its file, its name, style and size. URLs are compared by their external form, so no
 * host lookup takes place.
 */
public class FontDataStorage {

    /**
     * AppID to List of Data.
     */
    private final Map fonts = new HashMap();

    public FontDataStorage() {
    }

    /**
     * @return true if the font of this file, name, style and size is already cached for the
     *         application, so getFont gives it without loading
     */
    public synchronized boolean isFontCached(AppID appID, URL url, String name, int style, int size) {
        final Data d = find(appID, url, style, size);
        return d != null && d.name != null && d.name.equals(name);
    }

    /**
     * @return the cached font of this file, style and size, or null
     */
    public synchronized Font getFont(AppID appID, URL url, int style, int size) {
        final Data d = find(appID, url, style, size);
        return d == null ? null : d.font;
    }

    /**
     * @return the fonts cached for the application, or null if there are none
     */
    public synchronized Font[] getAllFonts(AppID appID) {
        final List list = (List) fonts.get(appID);
        if (list == null || list.isEmpty()) {
            return null;
        }
        final Font[] f = new Font[list.size()];
        for (int i = 0; i < f.length; i++) {
            f[i] = ((Data) list.get(i)).font;
        }
        return f;
    }

    public synchronized void removeAll(AppID appID) {
        fonts.remove(appID);
    }

    public synchronized boolean exists(AppID appID, URL url, int style, int size) {
        return find(appID, url, style, size) != null;
    }

    public synchronized void add(AppID appID, URL url, String name, int style, int size, Font font) {
        List list = (List) fonts.get(appID);
        if (list == null) {
            list = new ArrayList();
            fonts.put(appID, list);
        }
        list.add(new Data(url.toExternalForm(), name, style, size, font));
    }

    /**
     * Forgets the fonts of every application.
     */
    public synchronized void clear() {
        fonts.clear();
    }

    public synchronized boolean isEmpty() {
        return fonts.isEmpty();
    }

    private Data find(AppID appID, URL url, int style, int size) {
        final List list = (List) fonts.get(appID);
        if (list == null) {
            return null;
        }
        final String location = url.toExternalForm();
        final Iterator it = list.iterator();
        while (it.hasNext()) {
            final Data d = (Data) it.next();
            if (d.style == style && d.size == size && d.url.equals(location)) {
                return d;
            }
        }
        return null;
    }

    /**
     * One cached font.
     */
    private static final class Data {
        final String url;
        final String name;
        final int style;
        final int size;
        final Font font;

        Data(String url, String name, int style, int size, Font font) {
            this.url = url;
            this.name = name;
            this.style = style;
            this.size = size;
            this.font = font;
        }
    }
}
