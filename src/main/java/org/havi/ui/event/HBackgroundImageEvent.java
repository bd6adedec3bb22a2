package org.havi.ui.event;

import java.util.EventObject;

/**
 * Reports the outcome of loading an HBackgroundImage; the id is one of the BACKGROUNDIMAGE
 * constants.
 */
public class HBackgroundImageEvent extends EventObject {

    public static final int BACKGROUNDIMAGE_FIRST = 40;
    public static final int BACKGROUNDIMAGE_LOADED = 40;
    public static final int BACKGROUNDIMAGE_FILE_NOT_FOUND = 41;
    public static final int BACKGROUNDIMAGE_IOERROR = 42;
    public static final int BACKGROUNDIMAGE_INVALID = 43;
    public static final int BACKGROUNDIMAGE_LAST = 43;

    private int id;

    public HBackgroundImageEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
