/*
 * Carries an HItemValue source, an event id and an optional item object. The ids run from 2006 to
 * 2018, right after HAdjustmentEvent's 2000 to 2005, so the two event kinds never share an id.
 */
package org.havi.ui.event;

import java.awt.AWTEvent;

import org.havi.ui.HItemValue;

/**
 * Selection and current item changes of an HItemValue, and the requests that cause them.
 */
public class HItemEvent extends AWTEvent {

    public static final int ITEM_FIRST = 2006;
    public static final int ITEM_START_CHANGE = 2006;
    public static final int ITEM_TOGGLE_SELECTED = 2007;
    public static final int ITEM_SELECTED = 2008;
    public static final int ITEM_CLEARED = 2009;
    public static final int ITEM_SELECTION_CLEARED = 2010;
    public static final int ITEM_SET_CURRENT = 2011;
    public static final int ITEM_SET_PREVIOUS = 2012;
    public static final int ITEM_SET_NEXT = 2013;
    public static final int SCROLL_MORE = 2014;
    public static final int SCROLL_LESS = 2015;
    public static final int SCROLL_PAGE_MORE = 2016;
    public static final int SCROLL_PAGE_LESS = 2017;
    public static final int ITEM_END_CHANGE = 2018;
    public static final int ITEM_LAST = 2018;

    /**
     * Any object, including null; getItem returns it unchanged.
     */
    private Object item;

    public HItemEvent(HItemValue source, int id, Object item) {
        super(source, id);
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
