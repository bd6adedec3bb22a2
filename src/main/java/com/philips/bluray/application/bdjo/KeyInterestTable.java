/*
 * Decodes a 32-bit key-interest bitmask read from a BDJO stream and turns its set bits into
 * HRcEvent key codes. read fills the mask, get tests one bit, and getKeys walks a fixed list of
 * bit positions, so the queries only mean something after read has run.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bluray.ui.event.HRcEvent;

class KeyInterestTable {
    /**
     * Each constant is a bit position counted from the least significant bit, so PLAY is the top
     * bit of the 32-bit word and PG_TEXTST_ENABLE_DISABLE is bit 21; bits below 21 are never
     * mapped to a key.
     */
    static final int VK_PLAY = 31;

    static final int VK_STOP = 30;

    static final int VK_FAST_FWD = 29;

    static final int VK_REWIND = 28;

    static final int VK_TRACK_NEXT = 27;

    static final int VK_TRACK_PREV = 26;

    static final int VK_PAUSE = 25;

    static final int VK_STILL_OFF = 24;

    static final int VK_SECONDARY_AUDIO_ENABLE_DISABLE = 23;

    static final int VK_SECONDARY_VIDEO_ENABLE_DISABLE = 22;

    static final int VK_PG_TEXTST_ENABLE_DISABLE = 21;

    private long table;

    /**
     * Shifts the mask right by vk and tests the lowest bit; for table 0x80000000, get(31) is true
     * and get(30) is false.
     */
    boolean get(int vk) {
        return ((table >> vk) & 1) != 0;
    }

    /**
     * Keys come out in the fixed order below, PLAY first, and the list is empty when no mapped bit
     * is set.
     */
    List getKeys() {
        ArrayList keys = new ArrayList();

        checkKey(keys, VK_PLAY, HRcEvent.VK_PLAY);
        checkKey(keys, VK_STOP, HRcEvent.VK_STOP);
        checkKey(keys, VK_FAST_FWD, HRcEvent.VK_FAST_FWD);
        checkKey(keys, VK_REWIND, HRcEvent.VK_REWIND);
        checkKey(keys, VK_TRACK_NEXT, HRcEvent.VK_TRACK_NEXT);
        checkKey(keys, VK_TRACK_PREV, HRcEvent.VK_TRACK_PREV);
        checkKey(keys, VK_PAUSE, HRcEvent.VK_PAUSE);
        checkKey(keys, VK_STILL_OFF, HRcEvent.VK_STILL_OFF);
        checkKey(keys, VK_SECONDARY_AUDIO_ENABLE_DISABLE, HRcEvent.VK_SECONDARY_AUDIO_ENABLE_DISABLE);
        checkKey(keys, VK_SECONDARY_VIDEO_ENABLE_DISABLE, HRcEvent.VK_SECONDARY_VIDEO_ENABLE_DISABLE);
        checkKey(keys, VK_PG_TEXTST_ENABLE_DISABLE, HRcEvent.VK_PG_TEXTST_ENABLE_DISABLE);

        return keys;
    }

    private void checkKey(List keys, int key, int code) {
        if (get(key)) {
            keys.add(new Integer(code));
        }
    }

    /**
     * Accepts every mask value, so read never throws for this table.
     */
    boolean isValid() {
        return true;
    }

    /**
     * Number of bytes read consumes: one unsigned 32-bit word.
     */
    int size() {
        return 4;
    }

    void read(UnsignedByteEnabledInputStream in) throws IOException, BDJOParseException {
        table = in.readUnsignedInt32();
        if (!isValid())
            throw new BDJOParseException("Format error in KeyInterestTable");
    }

}
