/*
 * Defines the AWT event ids for edit mode, text and caret changes of a keyboard input component
 * and for caret move requests; the event's source is that component.
 */
package org.havi.ui.event;

import java.awt.AWTEvent;

import org.havi.ui.HKeyboardInputPreferred;

/**
 * Edit mode, text and caret changes of an HKeyboardInputPreferred, and the requests that cause
 * them.
 */
public class HTextEvent extends AWTEvent {

    /**
     * TEXT_FIRST and TEXT_LAST bound ids 2019 to 2028, so a check between them takes in all ten.
     */
    public static final int TEXT_FIRST = 2019;
    public static final int TEXT_START_CHANGE = 2019;
    public static final int TEXT_CHANGE = 2020;
    public static final int TEXT_CARET_CHANGE = 2021;
    public static final int TEXT_END_CHANGE = 2022;
    /**
     * The six ids 2023 to 2028 follow the four change ids 2019 to 2022.
     */
    public static final int CARET_NEXT_CHAR = 2023;
    public static final int CARET_NEXT_LINE = 2024;
    public static final int CARET_PREV_CHAR = 2025;
    public static final int CARET_PREV_LINE = 2026;
    public static final int CARET_NEXT_PAGE = 2027;
    public static final int CARET_PREV_PAGE = 2028;
    public static final int TEXT_LAST = 2028;

    public HTextEvent(HKeyboardInputPreferred source, int id) {
        super(source, id);
    }
}
