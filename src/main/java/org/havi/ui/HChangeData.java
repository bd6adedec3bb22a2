/*
 * Pairs a change hint, one of the HVisible change constants, with an arbitrary data object, and
 * renders the hint by its constant's name for debugging.
 */
package org.havi.ui;

public class HChangeData {
    /**
     * Public and mutable; toString reads the value at the time it is called.
     */
    public int hint;
    public Object data;

    public String toString() {
        String prefix = getClass().getName() + ": ";
        String result = null;

        // Produces the runtime class name, a colon and the constant's name, for example the class
        // name followed by ": STATE_CHANGE". As case labels, the HVisible constants must be
        // compile-time constants with distinct values.
        switch (hint) {
            case HVisible.TEXT_CONTENT_CHANGE:
                result = prefix + "TEXT_CONTENT_CHANGE";
                break;
            case HVisible.GRAPHIC_CONTENT_CHANGE:
                result = prefix + "GRAPHIC_CONTENT_CHANGE";
                break;
            case HVisible.ANIMATE_CONTENT_CHANGE:
                result = prefix + "ANIMATE_CONTENT_CHANGE";
                break;
            case HVisible.CONTENT_CHANGE:
                result = prefix + "CONTENT_CHANGE";
                break;
            case HVisible.STATE_CHANGE:
                result = prefix + "STATE_CHANGE";
                break;
            case HVisible.CARET_POSITION_CHANGE:
                result = prefix + "CARET_POSITION_CHANGE";
                break;
            case HVisible.ECHO_CHAR_CHANGE:
                result = prefix + "ECHO_CHAR_CHANGE";
                break;
            case HVisible.EDIT_MODE_CHANGE:
                result = prefix + "EDIT_MODE_CHANGE";
                break;
            case HVisible.MIN_MAX_CHANGE:
                result = prefix + "MIN_MAX_CHANGE";
                break;
            case HVisible.THUMB_OFFSETS_CHANGE:
                result = prefix + "THUMB_OFFSETS_CHANGE";
                break;
            case HVisible.ORIENTATION_CHANGE:
                result = prefix + "ORIENTATION_CHANGE";
                break;
            case HVisible.TEXT_VALUE_CHANGE:
                result = prefix + "TEXT_VALUE_CHANGE";
                break;
            case HVisible.ITEM_VALUE_CHANGE:
                result = prefix + "ITEM_VALUE_CHANGE";
                break;
            case HVisible.ADJUSTMENT_VALUE_CHANGE:
                result = prefix + "ADJUSTMENT_VALUE_CHANGE";
                break;
            case HVisible.LIST_CONTENT_CHANGE:
                result = prefix + "LIST_CONTENT_CHANGE";
                break;
            case HVisible.LIST_ICONSIZE_CHANGE:
                result = prefix + "LIST_ICONSIZE_CHANGE";
                break;
            case HVisible.LIST_LABELSIZE_CHANGE:
                result = prefix + "LIST_LABELSIZE_CHANGE";
                break;
            case HVisible.LIST_MULTISELECTION_CHANGE:
                result = prefix + "LIST_MULTISELECTION_CHANGE";
                break;
            case HVisible.LIST_SCROLLPOSITION_CHANGE:
                result = prefix + "LIST_SCROLLPOSITION_CHANGE";
                break;
            case HVisible.UNKNOWN_CHANGE:
                result = prefix + "UNKNOWN_CHANGE";
                break;
            // A hint matching none of the listed constants prints as five question marks instead
            // of throwing.
            default:
                result = prefix + "?????";
                break;
        }
        return result;
    }

    /**
     * Stores both values as given, with no check that the hint is a known constant; data may be
     * null.
     */
    public HChangeData(int h, Object o) {
        hint = h;
        data = o;
    }
}
