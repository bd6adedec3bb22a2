/*
 * Parses the BDJO terminal info block: a length word, a 5-byte default font file name, one flags
 * byte packing the HAVi configuration id and two mask bits, then four skipped bytes, 14 bytes in
 * all, as size() reports. read decodes the fields and then validates them, throwing
 * BDJOParseException on failure.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

class TerminalInfo {

    private static final short HAVI_MASK = (short)0xF0;

    private static final short MENU_MASK = (short)0x08;

    private static final short TITLE_MASK = (short)0x04;

    private static final int NUM_BYTES_HEADER = 14;

    private static final int MIN_HAVI_CONFIG_ID = 1;

    private static final int MAX_HAVI_CONFIG_ID = 6;

    private static final String NO_FONT = "*****";

    /**
     * The declared length must be 10, the bytes that follow the 4-byte length field.
     */
    private static final int TERMINAL_INFO_SIZE = 10;

    private long length;

    private String defaultFontFileName;

    private short defaultHAViConfigurationId;

    private boolean menuCallMask;

    private boolean titleSearchMask;

    String getDefaultFontFileName() {
        return defaultFontFileName;
    }

    short getDefaultHAViConfigurationId() {
        return defaultHAViConfigurationId;
    }

    boolean isMenuCallMask() {
        return menuCallMask;
    }

    boolean isTitleSearchMask() {
        return titleSearchMask;
    }

    void read(UnsignedByteEnabledInputStream in) throws IOException, BDJOParseException {
        length = in.readUnsignedInt32();
        byte[] fileName = new byte[5];
        in.read(fileName);
        defaultFontFileName = new String(fileName);
        short flags = in.readUnsignedByte();
        defaultHAViConfigurationId = flags;
        // The id sits in the upper nibble: flags 0x3C masks to 0x30 and shifts to 3, and the same
        // byte also sets the menu bit 0x08 and the title bit 0x04.
        defaultHAViConfigurationId &= HAVI_MASK;
        defaultHAViConfigurationId = (short) (defaultHAViConfigurationId >> 4);
        menuCallMask = (flags & MENU_MASK) != 0;
        titleSearchMask = (flags & TITLE_MASK) != 0;
        // This word is read only to move the stream to the end of the block.
        in.readUnsignedInt32();

        if (!isValid())
            throw new BDJOParseException("Wrong format of TerminalInfo in BDJO");
    }

    int size() {
        return NUM_BYTES_HEADER;
    }

    private boolean isValid() {
        boolean valid = true;

        if ((defaultFontFileName == null)
                || ((length != TERMINAL_INFO_SIZE) && valid)) {
            valid = false;
        }
        // The font name passes either as the NO_FONT marker or when Check.isValidNumber accepts it
        // with width 5.
        if (!defaultFontFileName.equals(NO_FONT)
                && (!Check.isValidNumber(defaultFontFileName, 5) && valid)) {
            valid = false;
        }
        // Only ids 1 to 6 pass, so an upper nibble of 0 or of 7 to 15 fails.
        if (((defaultHAViConfigurationId < MIN_HAVI_CONFIG_ID)
                || (defaultHAViConfigurationId > MAX_HAVI_CONFIG_ID)) && valid) {
            valid = false;
        }
        return valid;
    }
}
