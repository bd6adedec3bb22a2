/*
 * Holds a set of key codes in an array that is replaced as a whole on each change, so a copy
 * returned earlier never changes later. addKey, removeKey and getKeyEvents are synchronized on the
 * group. The bulk helpers call addKey or removeKey one code at a time over runs of consecutive
 * codes.
 */
package org.havi.ui.event;

import java.awt.event.KeyEvent;

/**
 * A set of key codes, e.g. the keys a scene wants to receive.
 */
public class HEventGroup {

    /**
     * Starts empty; each add or removal allocates an array one longer or shorter and keeps the
     * order in which codes were added.
     */
    private int[] keys = new int[0];

    public HEventGroup() {
    }

    /**
     * A key already in the group is not added twice.
     */
    public synchronized void addKey(int keycode) {
        // A linear scan; finding the code returns at once, so the array never holds a duplicate.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keycode) {
                return;
            }
        }
        int[] k = new int[keys.length + 1];
        System.arraycopy(keys, 0, k, 0, keys.length);
        k[keys.length] = keycode;
        keys = k;
    }

    public synchronized void removeKey(int keycode) {
        // Stops at the first match, and because addKey rejects duplicates there is at most one; a
        // code that is absent leaves the array untouched.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keycode) {
                int[] k = new int[keys.length - 1];
                // Copies the part before i and then the part after i; e.g. removing 38 from {37,
                // 38, 39} copies {37} and then {39}.
                System.arraycopy(keys, 0, k, 0, i);
                System.arraycopy(keys, i + 1, k, i, keys.length - i - 1);
                keys = k;
                return;
            }
        }
    }

    /**
     * Returns a copy of the key codes in the order they were added.
     */
    public synchronized int[] getKeyEvents() {
        int[] k = new int[keys.length];
        System.arraycopy(keys, 0, k, 0, keys.length);
        return k;
    }

    /**
     * Each addKey takes the lock on its own, so another thread can see the ten digit keys only
     * partly added.
     */
    public void addAllNumericKeys() {
        for (int k = KeyEvent.VK_0; k <= KeyEvent.VK_9; k++) {
            addKey(k);
        }
    }

    public void addAllColourKeys() {
        // Covers codes 403 to 406, the first four coloured keys; 407 and 408 are not included.
        for (int k = HRcEvent.VK_COLORED_KEY_0; k <= HRcEvent.VK_COLORED_KEY_3; k++) {
            addKey(k);
        }
    }

    public void addAllArrowKeys() {
        // In KeyEvent, VK_LEFT to VK_DOWN are 37 to 40, so the four arrow keys form one run.
        for (int k = KeyEvent.VK_LEFT; k <= KeyEvent.VK_DOWN; k++) {
            addKey(k);
        }
    }

    public void removeAllNumericKeys() {
        for (int k = KeyEvent.VK_0; k <= KeyEvent.VK_9; k++) {
            removeKey(k);
        }
    }

    public void removeAllColourKeys() {
        for (int k = HRcEvent.VK_COLORED_KEY_0; k <= HRcEvent.VK_COLORED_KEY_3; k++) {
            removeKey(k);
        }
    }

    public void removeAllArrowKeys() {
        for (int k = KeyEvent.VK_LEFT; k <= KeyEvent.VK_DOWN; k++) {
            removeKey(k);
        }
    }
}
