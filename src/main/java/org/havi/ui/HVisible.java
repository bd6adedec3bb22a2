/*
 * Keeps text, graphic and animate content in three eight-slot arrays indexed by state minus 128,
 * along with the current interaction state and the alignment, resize, background and border
 * settings. Most setters check their argument, store it and then call notifyLook, which gives the
 * look one HChangeData made of a hint and the old value, or repaints when there is no look.
 * Content is stored before the look is told, so widgetChanged sees new values through the getters
 * and the old ones in the hint data. Painting, opacity and size queries go to the look; without
 * one, sizes come from HComponent and nothing is drawn.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

/**
 * A component that is drawn by its HLook. It holds text, graphic and animate content per
 * interaction state and per-look data, and tells the look of every change through
 * widgetChanged with one of the change hints below; without a look it only repaints.
 */
public class HVisible extends HComponent implements HState {

    public static final int NO_DEFAULT_WIDTH = -1;
    public static final int NO_DEFAULT_HEIGHT = -1;
    /**
     * Public and mutable; getDefaultSize always returns a copy, so callers cannot change this
     * shared object through that getter.
     */
    public static final Dimension NO_DEFAULT_SIZE = new Dimension(NO_DEFAULT_WIDTH, NO_DEFAULT_HEIGHT);

    public static final int NO_BACKGROUND_FILL = 0;
    public static final int BACKGROUND_FILL = 1;

    public static final int RESIZE_NONE = 0;
    public static final int RESIZE_PRESERVE = 1;
    public static final int RESIZE_ARBITRARY = 2;

    public static final int HALIGN_LEFT = 0;
    public static final int HALIGN_CENTER = 1;
    public static final int HALIGN_RIGHT = 2;
    public static final int HALIGN_JUSTIFY = 3;
    public static final int VALIGN_TOP = 0;
    /**
     * Vertical values are multiples of 4 and lie above the horizontal values 0 to 3, so one of
     * each can be combined without collision: VALIGN_BOTTOM | HALIGN_RIGHT is 10.
     */
    public static final int VALIGN_CENTER = 4;
    public static final int VALIGN_BOTTOM = 8;
    public static final int VALIGN_JUSTIFY = 12;

    /** Change hints; the content hints carry {Integer state, old content of the 8 states}. */
    public static final int FIRST_CHANGE = 0;
    public static final int TEXT_CONTENT_CHANGE = 0;
    public static final int GRAPHIC_CONTENT_CHANGE = 1;
    public static final int ANIMATE_CONTENT_CHANGE = 2;
    public static final int CONTENT_CHANGE = 3;
    /** Carries the previous state as Integer. */
    public static final int STATE_CHANGE = 4;
    public static final int CARET_POSITION_CHANGE = 5;
    public static final int ECHO_CHAR_CHANGE = 6;
    public static final int EDIT_MODE_CHANGE = 7;
    public static final int MIN_MAX_CHANGE = 8;
    public static final int THUMB_OFFSETS_CHANGE = 9;
    public static final int ORIENTATION_CHANGE = 10;
    public static final int TEXT_VALUE_CHANGE = 11;
    public static final int ITEM_VALUE_CHANGE = 12;
    public static final int ADJUSTMENT_VALUE_CHANGE = 13;
    public static final int LIST_CONTENT_CHANGE = 14;
    public static final int LIST_ICONSIZE_CHANGE = 15;
    public static final int LIST_LABELSIZE_CHANGE = 16;
    public static final int LIST_MULTISELECTION_CHANGE = 17;
    public static final int LIST_SCROLLPOSITION_CHANGE = 18;
    /** Carries the previous size as Dimension. */
    public static final int SIZE_CHANGE = 19;
    /** Carries the previous border mode as Boolean. */
    public static final int BORDER_CHANGE = 20;
    public static final int REPEAT_COUNT_CHANGE = 21;
    public static final int ANIMATION_POSITION_CHANGE = 22;
    public static final int LIST_SELECTION_CHANGE = 23;
    /**
     * Sent with null data by the alignment, resize-mode and font setters.
     */
    public static final int UNKNOWN_CHANGE = 24;
    public static final int LAST_CHANGE = 24;

    /**
     * Each user copies this to a local before testing it for null, so the test and the call act on
     * the same look.
     */
    private HLook look = null;
    /**
     * Kept within 128 to 135, because setInteractionState runs every new value through index().
     */
    private int interactionState = NORMAL_STATE;
    /** Content per state, indexed by state - FIRST_STATE */
    private final String[] textContent = new String[8];
    private final Image[] graphicContent = new Image[8];
    /**
     * Stores the caller's array itself, one array per state.
     */
    private final Image[][] animateContent = new Image[8][];
    /**
     * Hashtable cannot hold null values, which is why setLookData turns a null value into a
     * removal.
     */
    private final Hashtable lookData = new Hashtable();
    private HTextLayoutManager textLayoutManager = new HDefaultTextLayoutManager();
    /**
     * Holds either the shared NO_DEFAULT_SIZE or a private copy of the size the caller passed.
     */
    private Dimension defaultSize = NO_DEFAULT_SIZE;
    private int horizontalAlignment = HALIGN_CENTER;
    private int verticalAlignment = VALIGN_CENTER;
    private int resizeMode = RESIZE_NONE;
    private int backgroundMode = NO_BACKGROUND_FILL;
    private boolean bordersEnabled = true;

    public HVisible() {
        this(null, 0, 0, 0, 0);
    }

    public HVisible(HLook look) {
        this(look, 0, 0, 0, 0);
    }

    /**
     * A width or height of -1 (not given) leaves that side 0 until it is set.
     */
    public HVisible(HLook look, int x, int y, int width, int height) {
        super();
        this.look = look;
        // The look is stored before setBounds, and setBounds is this class's override, so a look
        // given here hears of the first size. E.g. new HVisible(l, 0, 0, -1, 50) clamps the width
        // to 0, sets 0x50, and l gets SIZE_CHANGE with the old size 0x0.
        setBounds(x, y, Math.max(width, 0), Math.max(height, 0));
    }

    /**
     * Tells the look of one change, or repaints when there is no look.
     */
    private void notifyLook(int hint, Object data) {
        HLook l = look;
        if (l != null) {
            // Each call sends an array with a single change; this class never batches several
            // changes into one call.
            l.widgetChanged(this, new HChangeData[] { new HChangeData(hint, data) });
        } else {
            repaint();
        }
    }

    private static int index(int state) {
        // ALL_STATES (7) fails this test, so only setContent accepts it, and it checks for it
        // before calling index.
        if (state < FIRST_STATE || state > LAST_STATE) {
            throw new IllegalArgumentException("Invalid state " + state);
        }
        return state - FIRST_STATE;
    }

    /**
     * Stores content for one state or, with ALL_STATES, for every state; returns the hint data.
     */
    private Object[] setContent(Object[] store, Object content, int state) {
        // Slot 0 holds the target state and slots 1 to 8 the contents of states 128 to 135; e.g.
        // setTextContent("X", 129) yields {129, old128, old129, ..., old135}.
        Object[] data = new Object[9];
        data[0] = new Integer(state);
        // Copied before the store is written, so the hint data holds the contents from before the
        // change.
        System.arraycopy(store, 0, data, 1, 8);
        // ALL_STATES puts the same object in all eight slots. Any other value goes through index,
        // which throws for states outside 128 to 135 before anything is stored, so the look is not
        // told.
        if (state == ALL_STATES) {
            for (int i = 0; i < store.length; i++) {
                store[i] = content;
            }
        } else {
            store[index(state)] = content;
        }
        return data;
    }

    public void setTextContent(String string, int state) {
        // setContent has already updated the store when notifyLook runs, so the look's getters
        // return the new text.
        notifyLook(TEXT_CONTENT_CHANGE, setContent(textContent, string, state));
    }

    public void setGraphicContent(Image image, int state) {
        notifyLook(GRAPHIC_CONTENT_CHANGE, setContent(graphicContent, image, state));
    }

    public void setAnimateContent(Image[] images, int state) {
        notifyLook(ANIMATE_CONTENT_CHANGE, setContent(animateContent, images, state));
    }

    public String getTextContent(int state) {
        return textContent[index(state)];
    }

    public Image getGraphicContent(int state) {
        return graphicContent[index(state)];
    }

    public Image[] getAnimateContent(int state) {
        return animateContent[index(state)];
    }

    /**
     * Setting the same state again changes nothing.
     */
    protected void setInteractionState(int state) {
        // Called only for its range check, so an invalid state throws before anything changes.
        index(state);
        int old = interactionState;
        if (old != state) {
            interactionState = state;
            // The hint data is the state being left, e.g. 128 when moving to 129.
            notifyLook(STATE_CHANGE, new Integer(old));
        }
    }

    public int getInteractionState() {
        return interactionState;
    }

    /**
     * Besides the AWT enabled flag this sets or clears the DISABLED bit of the interaction state.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int state = getInteractionState();
        // Example: disabling while in FOCUSED_STATE gives 129 | 4 = 133, and enabling 133 gives
        // 133 & ~4 = 129. If the bit already has the wanted value the state stays the same, and
        // setInteractionState sends nothing.
        setInteractionState(enabled ? state & ~DISABLED_STATE_BIT : state | DISABLED_STATE_BIT);
    }

    public void setLook(HLook look) throws HInvalidLookException {
        // Only stores the look and repaints; the new look receives no widgetChanged call here.
        this.look = look;
        repaint();
    }

    public HLook getLook() {
        return look;
    }

    public Object getLookData(Object key) {
        return lookData.get(key);
    }

    /**
     * A null data removes the entry.
     */
    public void setLookData(Object key, Object data) {
        // A null key makes Hashtable throw NullPointerException on both paths.
        if (data == null) {
            lookData.remove(key);
        } else {
            lookData.put(key, data);
        }
    }

    public void setTextLayoutManager(HTextLayoutManager manager) {
        textLayoutManager = manager;
        repaint();
    }

    public HTextLayoutManager getTextLayoutManager() {
        return textLayoutManager;
    }

    /**
     * Null or NO_DEFAULT_SIZE removes the default size.
     */
    public void setDefaultSize(Dimension size) {
        // Copied, so later changes to the caller's object do not reach the stored size.
        defaultSize = size == null ? NO_DEFAULT_SIZE : new Dimension(size);
    }

    public Dimension getDefaultSize() {
        return new Dimension(defaultSize);
    }

    public void setHorizontalAlignment(int align) {
        // The horizontal values run 0 to 3 without gaps, so a range test is enough; the vertical
        // values are spaced by 4, which is why the next setter checks each one.
        if (align < HALIGN_LEFT || align > HALIGN_JUSTIFY) {
            throw new IllegalArgumentException("Invalid alignment " + align);
        }
        horizontalAlignment = align;
        notifyLook(UNKNOWN_CHANGE, null);
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setVerticalAlignment(int align) {
        if (align != VALIGN_TOP && align != VALIGN_CENTER && align != VALIGN_BOTTOM && align != VALIGN_JUSTIFY) {
            throw new IllegalArgumentException("Invalid alignment " + align);
        }
        verticalAlignment = align;
        notifyLook(UNKNOWN_CHANGE, null);
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setResizeMode(int mode) {
        // Accepts 0 to 2, the three RESIZE constants.
        if (mode < RESIZE_NONE || mode > RESIZE_ARBITRARY) {
            throw new IllegalArgumentException("Invalid resize mode " + mode);
        }
        resizeMode = mode;
        notifyLook(UNKNOWN_CHANGE, null);
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setBackgroundMode(int mode) {
        if (mode != NO_BACKGROUND_FILL && mode != BACKGROUND_FILL) {
            throw new IllegalArgumentException("Invalid background mode " + mode);
        }
        backgroundMode = mode;
        // Unlike the other mode setters, this one only repaints and sends the look no change hint.
        repaint();
    }

    public int getBackgroundMode() {
        return backgroundMode;
    }

    public void setBordersEnabled(boolean enable) {
        // Equal values return early, so no BORDER_CHANGE is sent; otherwise !enable is the mode
        // being replaced, since the two differed.
        if (enable != bordersEnabled) {
            bordersEnabled = enable;
            notifyLook(BORDER_CHANGE, Boolean.valueOf(!enable));
        }
    }

    public boolean getBordersEnabled() {
        return bordersEnabled;
    }

    /**
     * setSize and setLocation come here too; a new size is reported to the look.
     */
    public void setBounds(int x, int y, int width, int height) {
        // Read before the super call so the old size can be reported; a move alone, e.g. from
        // (0,0) to (10,10) at the same size, sends no hint.
        Dimension old = getSize();
        super.setBounds(x, y, width, height);
        if (old.width != width || old.height != height) {
            notifyLook(SIZE_CHANGE, old);
        }
    }

    /**
     * The look lays text out with the font, so it is told of a new one.
     */
    public void setFont(Font font) {
        super.setFont(font);
        notifyLook(UNKNOWN_CHANGE, null);
    }

    public void paint(Graphics g) {
        HLook l = look;
        if (l != null) {
            // Without a look nothing is drawn at all, not even a background.
            l.showLook(g, this, getInteractionState());
        }
    }

    public void update(Graphics g) {
        // Goes straight to paint, so on every update the look alone decides what is drawn.
        paint(g);
    }

    public boolean isOpaque() {
        HLook l = look;
        // With no look the component reports itself as not opaque.
        return l != null && l.isOpaque(this);
    }

    public Dimension getMinimumSize() {
        HLook l = look;
        // Falls back to HComponent's sizes only while no look is set; the same holds for the
        // preferred and maximum sizes below.
        return l != null ? l.getMinimumSize(this) : super.getMinimumSize();
    }

    public Dimension getPreferredSize() {
        HLook l = look;
        return l != null ? l.getPreferredSize(this) : super.getPreferredSize();
    }

    public Dimension getMaximumSize() {
        HLook l = look;
        return l != null ? l.getMaximumSize(this) : super.getMaximumSize();
    }
}
