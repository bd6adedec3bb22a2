package org.havi.ui;

/**
 * Pairs a change hint code with its data; both fields are public and can be changed after
 * construction.
 */
public class HChangeData {
    public int hint;
    public Object data;

    public String toString() {
        String prefix = getClass().getName() + ": ";
        String result = null;

        // Codes 0 to 18 and 24 have names; 19 to 23 and every other value print as ?????.
        switch (hint) {
            case 0:
                result = prefix + "TEXT_CONTENT_CHANGE";
                break;
            case 1:
                result = prefix + "GRAPHIC_CONTENT_CHANGE";
                break;
            case 2:
                result = prefix + "ANIMATE_CONTENT_CHANGE";
                break;
            case 3:
                result = prefix + "CONTENT_CHANGE";
                break;
            case 4:
                result = prefix + "STATE_CHANGE";
                break;
            case 5:
                result = prefix + "CARET_POSITION_CHANGE";
                break;
            case 6:
                result = prefix + "ECHO_CHAR_CHANGE";
                break;
            case 7:
                result = prefix + "EDIT_MODE_CHANGE";
                break;
            case 8:
                result = prefix + "MIN_MAX_CHANGE";
                break;
            case 9:
                result = prefix + "THUMB_OFFSETS_CHANGE";
                break;
            case 10:
                result = prefix + "ORIENTATION_CHANGE";
                break;
            case 11:
                result = prefix + "TEXT_VALUE_CHANGE";
                break;
            case 12:
                result = prefix + "ITEM_VALUE_CHANGE";
                break;
            case 13:
                result = prefix + "ADJUSTMENT_VALUE_CHANGE";
                break;
            case 14:
                result = prefix + "LIST_CONTENT_CHANGE";
                break;
            case 15:
                result = prefix + "LIST_ICONSIZE_CHANGE";
                break;
            case 16:
                result = prefix + "LIST_LABELSIZE_CHANGE";
                break;
            case 17:
                result = prefix + "LIST_MULTISELECTION_CHANGE";
                break;
            case 18:
                result = prefix + "LIST_SCROLLPOSITION_CHANGE";
                break;
            case 24:
                result = prefix + "UNKNOWN_CHANGE";
                break;
            default:
                result = prefix + "?????";
                break;
        }
        return result;
    }

    /**
     * The hint is stored without any range check.
     */
    public HChangeData(int h, Object o) {
        hint = h;
        data = o;
    }
}
