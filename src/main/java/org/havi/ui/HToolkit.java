/*
 * Static helpers for HVisible components. They measure text and image content across the eight
 * interaction states, place and scale an image inside a fill area, and turn states and scale modes
 * into names and fallback states. They also blend a selection colour and test a typed character
 * against a component's input preferences. STATES fixes the order of the eight states, and that
 * order is the index getStateIndex returns. The class has no instance fields, so each method
 * depends only on its arguments and these constants.
 */
package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

class HToolkit {
    private static final String ENTNAME;
    /**
     * Eight distinct states in a fixed order; a state's position here is its index, and the size
     * helpers visit the states in this order.
     */
    static final int[] STATES;
    private static final FontMetrics DEFAULT_FONT_METRICS;

    static {
        ENTNAME = HToolkit.class.getName();
        STATES = new int[] {HState.NORMAL_STATE, HState.FOCUSED_STATE, HState.ACTIONED_STATE, HState.ACTIONED_FOCUSED_STATE, HState.DISABLED_STATE, HState.DISABLED_FOCUSED_STATE, HState.DISABLED_ACTIONED_STATE, HState.DISABLED_ACTIONED_FOCUSED_STATE};
        // Metrics for a plain 16-point SansSerif font, returned by getFontMetrics when a component
        // has no font so text can still be measured.
        DEFAULT_FONT_METRICS = Toolkit.getDefaultToolkit().getFontMetrics(new Font("SansSerif", Font.PLAIN, 16));
    }

    public static FontMetrics getFontMetrics(HVisible comp) {
        Font usedFont = comp.getFont();
        if (usedFont == null) {
            return DEFAULT_FONT_METRICS;
        }
        return comp.getFontMetrics(usedFont);
    }

    public static Dimension getMaxMinAnimateContentSize(HVisible comp, boolean getMax) {
        // A minimum search starts at 32767 by 32767 so any real image lowers it, and a maximum
        // search starts at 0 by 0; with no images the starting size is returned unchanged.
        Dimension size = new Dimension(32767, 32767);
        if (getMax) {
            size.setSize(0, 0);
        }
        for (int cnt = 0; cnt < STATES.length; cnt++) {
            // Null frame arrays are skipped, and every frame of every state counts.
            Image[] images = comp.getAnimateContent(STATES[cnt]);
            if (images != null) {
                for (int cnt2 = 0; cnt2 < images.length; cnt2++) {
                    checkImage(size, images[cnt2], getMax);
                }
            }
        }
        return size;
    }

    public static Dimension getMaxMinGraphicContentSize(HVisible comp, boolean getMax) {
        Dimension size = new Dimension(32767, 32767);
        if (getMax) {
            size.setSize(0, 0);
        }
        Image i = null;
        for (int cnt = 0; cnt < STATES.length; cnt++) {
            // One image per state; checkImage skips nulls.
            i = comp.getGraphicContent(STATES[cnt]);
            checkImage(size, i, getMax);
        }
        return size;
    }

    /**
     * Updates size in place and compares width and height separately, so the result can pair one
     * image's width with another's height.
     */
    private static void checkImage(Dimension size, Image i, boolean getMax) {
        if (i != null) {
            if (getMax) {
                size.width = Math.max(size.width, i.getWidth(null));
                size.height = Math.max(size.height, i.getHeight(null));
                return;
            }
            size.width = Math.min(size.width, i.getWidth(null));
            size.height = Math.min(size.height, i.getHeight(null));
        }
    }

    /**
     * Returns an empty rectangle at the origin unless both the image and the area have positive
     * sizes. When scaling, iSize is overwritten with the scaled size, so the caller's Dimension
     * changes. The rectangle is clipped to the area; for RESIZE_ARBITRARY it sits at the area's
     * origin and alignment is skipped, otherwise halign and valign place it. Example: a 40 by 30
     * image in area (10, 20, 100, 50), RESIZE_NONE, centred: x = (100 - 40) / 2 + 10 = 40, y = (50
     * - 30) / 2 + 20 = 30.
     */
    public static Rectangle getImagePositionRectangle(Dimension iSize, Rectangle fillArea, int halign, int valign, int mode) {
        Rectangle imageRect = new Rectangle(0, 0, 0, 0);
        if (iSize.height > 0 && iSize.width > 0 && fillArea.width > 0 && fillArea.height > 0) {
            if (mode != HVisible.RESIZE_NONE) {
                Dimension scaleTarget = new Dimension(0, 0);
                scaleArea(iSize, new Dimension(fillArea.width, fillArea.height), mode, scaleTarget);
                iSize.width = scaleTarget.width;
                iSize.height = scaleTarget.height;
                imageRect.setLocation(fillArea.x, fillArea.y);
            }
            imageRect.width = Math.min(iSize.width, fillArea.width);
            imageRect.height = Math.min(iSize.height, fillArea.height);
            if (mode != HVisible.RESIZE_ARBITRARY) {
                if (halign == HVisible.HALIGN_LEFT) {
                    imageRect.x = fillArea.x;
                } else if (halign == HVisible.HALIGN_RIGHT) {
                    // The max with 0 keeps an image wider than the area at the area's left edge
                    // instead of placing it left of the area.
                    imageRect.x = Math.max(0, fillArea.width - iSize.width) + fillArea.x;
                } else {
                    // Any value other than left or right centres the image; integer division drops
                    // an odd pixel.
                    imageRect.x = Math.max(0, (fillArea.width - iSize.width) / 2) + fillArea.x;
                }
                if (valign == HVisible.VALIGN_TOP) {
                    imageRect.y = fillArea.y;
                } else if (valign == HVisible.VALIGN_BOTTOM) {
                    imageRect.y = Math.max(0, fillArea.height - iSize.height) + fillArea.y;
                } else {
                    imageRect.y = Math.max(0, (fillArea.height - iSize.height) / 2) + fillArea.y;
                }
            }
        }
        return imageRect;
    }

    /**
     * Splits the label at newlines and measures each line: width is the widest line, height is the
     * line count times the font height. A label ending in a newline gets no extra empty row, while
     * two lines joined by one newline count two rows. An empty or null label, or null metrics,
     * gives 0 by 0.
     */
    public static Dimension getStringDims(String label, FontMetrics fm) {
        Dimension dims = new Dimension(0, 0);
        if (!(label == null || fm == null)) {
            int maxWidth = 0;
            int rows = 0;
            int cnt = 0;
            int nlPos = 0;
            int length = label.length();
            while (cnt < length) {
                // Character code 10 is the newline.
                nlPos = label.indexOf(10, cnt);
                if (nlPos == -1) {
                    maxWidth = Math.max(fm.stringWidth(label.substring(cnt, length)), maxWidth);
                    rows++;
                    cnt = length;
                } else {
                    maxWidth = Math.max(fm.stringWidth(label.substring(cnt, nlPos)), maxWidth);
                    rows++;
                    cnt = nlPos + 1;
                }
            }
            dims.width = maxWidth;
            dims.height = rows * fm.getHeight();
        }
        return dims;
    }

    /**
     * Writes into result rather than returning. RESIZE_PRESERVE scales both sides by the smaller
     * of the two target-to-source ratios and truncates toward zero: 200 by 100 into 100 by 100
     * gives ratio 0.5 and 100 by 50. RESIZE_ARBITRARY copies the target, and any other mode,
     * RESIZE_NONE included, copies the source. The preserve branch divides by the source sides, so
     * callers pass positive source sizes, as getImagePositionRectangle does.
     */
    public static void scaleArea(Dimension sourceSize, Dimension targetSize, int mode, Dimension result) {
        switch (mode) {
            case HVisible.RESIZE_PRESERVE:
                double ratio = Math.min(((double) targetSize.width) / ((double) sourceSize.width), ((double) targetSize.height) / ((double) sourceSize.height));
                double width = ((double) sourceSize.width) * ratio;
                double height = ((double) sourceSize.height) * ratio;
                // A side outside int range is only logged, and that side of result keeps its
                // previous value.
                if (width >= Integer.MIN_VALUE && width <= Integer.MAX_VALUE) {
                    result.width = (int) width;
                } else {
                    Log.error(ENTNAME, "scaleArea: width is out of integer bounds");
                }
                if (height >= Integer.MIN_VALUE && height <= Integer.MAX_VALUE) {
                    result.height = (int) height;
                    return;
                } else {
                    Log.error(ENTNAME, "scaleArea: height is out of integer bounds");
                    return;
                }
            case HVisible.RESIZE_ARBITRARY:
                result.width = targetSize.width;
                result.height = targetSize.height;
                return;
            default:
                result.width = sourceSize.width;
                result.height = sourceSize.height;
                return;
        }
    }

    /**
     * An unknown mode gives a text with the number appended rather than null.
     */
    public static String getScaleModeAsString(int mode) {
        String retstr = null;
        switch (mode) {
            case HVisible.RESIZE_NONE:
                return "NO_SCALING";
            case HVisible.RESIZE_PRESERVE:
                retstr = "SCALE_PRESERVE";
                break;
            case HVisible.RESIZE_ARBITRARY:
                retstr = "SCALE_ARBITRARY";
                break;
            default:
                return "INVALID_SCALE_MODE: " + mode;
        }
        return retstr;
    }

    /**
     * Also accepts ALL_STATES, which STATES does not contain, so a valid state need not have an
     * index of its own.
     */
    public static boolean isStateValid(int state) {
        if (state == HState.NORMAL_STATE || state == HState.FOCUSED_STATE || state == HState.ACTIONED_STATE || state == HState.ACTIONED_FOCUSED_STATE || state == HState.DISABLED_STATE || state == HState.DISABLED_FOCUSED_STATE || state == HState.DISABLED_ACTIONED_STATE || state == HState.DISABLED_ACTIONED_FOCUSED_STATE || state == HState.ALL_STATES) {
            return true;
        }
        return false;
    }

    /**
     * Unknown values, ALL_STATES included, return 0, the same index as NORMAL_STATE, which STATES
     * holds first.
     */
    public static int getStateIndex(int state) {
        int retval = 0;
        for (int cnt = 0; cnt < STATES.length; cnt++) {
            if (state == STATES[cnt]) {
                retval = cnt;
                break;
            }
        }
        return retval;
    }

    /**
     * ALL_STATES and any other value outside the eight states map to INVALID_STATE.
     */
    public static String getStateAsString(int state) {
        String retval = null;
        switch (state) {
            case HState.NORMAL_STATE:
                retval = "NORMAL_STATE";
                break;
            case HState.FOCUSED_STATE:
                retval = "FOCUSED_STATE";
                break;
            case HState.ACTIONED_STATE:
                retval = "ACTIONED_STATE";
                break;
            case HState.ACTIONED_FOCUSED_STATE:
                retval = "ACTIONED_FOCUSED_STATE";
                break;
            case HState.DISABLED_STATE:
                retval = "DISABLED_STATE";
                break;
            case HState.DISABLED_FOCUSED_STATE:
                retval = "DISABLED_FOCUSED_STATE";
                break;
            case HState.DISABLED_ACTIONED_STATE:
                retval = "DISABLED_ACTIONED_STATE";
                break;
            case HState.DISABLED_ACTIONED_FOCUSED_STATE:
                retval = "DISABLED_ACTIONED_FOCUSED_STATE";
                break;
            default:
                retval = "INVALID_STATE";
                break;
        }
        return retval;
    }

    /**
     * NORMAL_STATE, ALL_STATES and unknown values come back unchanged. Repeated calls reach
     * NORMAL_STATE from every listed state, for example DISABLED_ACTIONED_STATE to ACTIONED_STATE
     * to FOCUSED_STATE to NORMAL_STATE.
     */
    public static int getFallBackState(int state) {
        int retval = state;
        switch (state) {
            case HState.FOCUSED_STATE:
                retval = HState.NORMAL_STATE;
                break;
            case HState.ACTIONED_STATE:
                retval = HState.FOCUSED_STATE;
                break;
            case HState.ACTIONED_FOCUSED_STATE:
                retval = HState.FOCUSED_STATE;
                break;
            case HState.DISABLED_STATE:
                retval = HState.NORMAL_STATE;
                break;
            case HState.DISABLED_FOCUSED_STATE:
                retval = HState.DISABLED_STATE;
                break;
            case HState.DISABLED_ACTIONED_STATE:
                retval = HState.ACTIONED_STATE;
                break;
            case HState.DISABLED_ACTIONED_FOCUSED_STATE:
                retval = HState.DISABLED_STATE;
                break;
        }
        return retval;
    }

    /**
     * Blends one part foreground with three parts background in each channel: white on black gives
     * (255 + 0) / 4 = 63 in every channel. A null component yields white and a debug log entry.
     */
    public static Color getSelectColor(HVisible comp) {
        Color retval = null;
        if (comp != null) {
            Color fg = comp.getForeground();
            Color bg = comp.getBackground();
            int red = (fg.getRed() + (bg.getRed() * 3)) / 4;
            int green = (fg.getGreen() + (bg.getGreen() * 3)) / 4;
            int blue = (fg.getBlue() + (bg.getBlue() * 3)) / 4;
            retval = new Color(Math.min(255, Math.max(0, red)), Math.min(255, Math.max(0, green)), Math.min(255, Math.max(0, blue)));
        } else {
            retval = Color.white;
            Log.debug(ENTNAME, "HToolkit.getSelectColor(HVisible) called with HVisible == null");
        }
        return retval;
    }

    /**
     * Height starts at one line of the component's font, so empty content still gives one line's
     * height and width 0. A list group is measured by its item labels, and any other component by
     * its text for each of the eight states; null text adds 0 by 0.
     */
    public static Dimension getMaxStringSize(HVisible comp) {
        Dimension retval = null;
        FontMetrics fm = getFontMetrics(comp);
        retval = new Dimension(0, fm.getHeight());
        if (comp instanceof HListGroup) {
            HListGroup listGroup = (HListGroup) comp;
            int size = listGroup.getNumItems();
            for (int cnt = 0; cnt < size; cnt++) {
                Dimension stringDims = getStringDims(listGroup.getItem(cnt).getLabel(), fm);
                retval.width = Math.max(retval.width, stringDims.width);
                retval.height = Math.max(retval.height, stringDims.height);
            }
        } else {
            int[] states = STATES;
            for (int cnt2 = 0; cnt2 < states.length; cnt2++) {
                Dimension stringDims = getStringDims(comp.getTextContent(states[cnt2]), fm);
                retval.width = Math.max(retval.width, stringDims.width);
                retval.height = Math.max(retval.height, stringDims.height);
            }
        }
        return retval;
    }

    /**
     * Each input flag that is set adds a set of accepted characters, and the result is their
     * union. INPUT_NUMERIC accepts digits and INPUT_ALPHA letters. INPUT_ANY accepts space through
     * tilde, code points 160 to 255 and newline, and INPUT_CUSTOMIZED accepts the characters from
     * getValidInput. Example: with only INPUT_NUMERIC set, '5' passes and 'a' does not.
     */
    public static boolean isValidChar(HKeyboardInputPreferred pref, char c) {
        boolean allowAlphaNumeric = false;
        boolean allowNumeric = false;
        boolean allowPrintable = false;
        boolean allowValid = false;
        int inputType = pref.getType();
        if ((inputType & HKeyboardInputPreferred.INPUT_NUMERIC) != 0) {
            allowNumeric = Character.isDigit(c);
        }
        if ((inputType & HKeyboardInputPreferred.INPUT_ALPHA) != 0) {
            allowAlphaNumeric = Character.isLetter(c);
        }
        if ((inputType & HKeyboardInputPreferred.INPUT_ANY) != 0 && ((c >= ' ' && c <= '~') || ((c >= 160 && c <= 255) || c == '\n'))) {
            allowPrintable = true;
        }
        if ((inputType & HKeyboardInputPreferred.INPUT_CUSTOMIZED) != 0) {
            char[] carray = pref.getValidInput();
            if (carray != null) {
                int cnt = 0;
                while (!allowValid && cnt < carray.length) {
                    if (c == carray[cnt]) {
                        allowValid = true;
                    }
                    cnt++;
                }
            } else {
                // With customized input but no character list, letters and digits are accepted.
                allowValid = Character.isLetterOrDigit(c);
            }
        }
        return allowNumeric || allowAlphaNumeric || allowPrintable || allowValid;
    }
}
