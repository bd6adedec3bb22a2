/*
 * Parses the table of playlists a BD-J object may access: a length word, a packed flags word, then
 * fixed-size entries, each contributing a 5-byte file name. After reading, isValid cross-checks
 * the entry count, the names and the declared length against size(), and read throws IOException
 * on any mismatch.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TableOfAccessiblePlayLists {

    private static final int NUM_BYTES_HEADER = 8;

    /**
     * Five name bytes plus one padding byte per entry.
     */
    private static final int NUM_BYTES_SINGLE_ENTRY = 6;

    private static final int NUM_PLAYLIST = 1000;

    private long length;

    protected boolean accessToAllFlag;

    protected boolean autostartFirstPlayListFlag;

    protected int numberOfAccPlayLists;

    protected List listOfPlayListFileName;

    void read(UnsignedByteEnabledInputStream in) throws IOException {
        long tmpLong;
        byte[] playListFileName = new byte[5];

        // The length counts the bytes after this field, so isValid expects it to equal size()
        // minus 4.
        length = in.readUnsignedInt32();
        tmpLong = in.readUnsignedInt32();
        // The top 11 bits hold the count: tmpLong 0x00400000 shifted right by 21 gives 2, so the
        // count can range from 0 to 2047.
        numberOfAccPlayLists = Check.convertLongToInt((tmpLong >> 21) & 0x7FFFFFFF);
        accessToAllFlag = ((tmpLong >> 20) & 0x01) != 0;
        autostartFirstPlayListFlag = ((tmpLong >> 19) & 0x01) != 0;

        listOfPlayListFileName = new Vector(numberOfAccPlayLists);
        for (int i = 0; i < numberOfAccPlayLists; i++) {
            // The one 5-byte buffer is reused for every entry, and each pass turns it into a new
            // String before the next read overwrites it.
            in.read(playListFileName);
            in.readUnsignedByte(); //padding
            listOfPlayListFileName.add(new String(playListFileName));
        }
        if (!isValid())
            throw new IOException("Format error in TableOfAccessiblePlaylists");
    }

    int size() {
        int size;

        size = NUM_BYTES_HEADER;
        // Before read the list is null, and only the 8-byte header is counted.
        if (listOfPlayListFileName != null) {
            size += numberOfAccPlayLists * NUM_BYTES_SINGLE_ENTRY;
        }
        return size;
    }

    boolean isValid() {
        boolean result = true;

        if (listOfPlayListFileName != null) {
            if ((listOfPlayListFileName.size() > NUM_PLAYLIST)
                    || (listOfPlayListFileName.size() != numberOfAccPlayLists)) {
                result = false;
            }
            if (result) {
                for (Iterator iterator = listOfPlayListFileName.iterator(); iterator.hasNext(); ) {
                    String fileName = (String) iterator.next();
                    if (!Check.isValidNumber(fileName, 5)) {
                        result = false;
                    }
                }
            }
        }
        // With two entries size() is 8 + 2 * 6 = 20, so the length must be 16.
        if (length != size() - 4) {
            result = false;
        }
        return result;
    }

    public boolean isAccessToAllFlag() {
        return accessToAllFlag;
    }

    public boolean isAutostartFirstPlayListFlag() {
        return autostartFirstPlayListFlag;
    }

    public List getListOfPlayListFileName() {
        return listOfPlayListFileName;
    }

    public int getNumberOfAccPlayLists() {
        return numberOfAccPlayLists;
    }
}
