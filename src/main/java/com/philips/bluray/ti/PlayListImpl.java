/*
 * Represents one play list of a title. It holds the playback attributes passed at construction,
 * derives the play list's file name and locator, and hands out play items and marks. Play items
 * are fetched from TIDatabase on each call, while marks are loaded once from native code and
 * cached. Both return null while SIUtil reports that the disc differs from discId, and such a
 * change also clears the cached marks.
 */
package com.philips.bluray.ti;

import com.philips.bluray.test.Assert;

import javax.tv.locator.Locator;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.davic.net.InvalidLocatorException;

public class PlayListImpl extends SIElementAbstr implements PlayList {

    public static final int PLAYBACK_SEQUENTIAL = 1;
    public static final int PLAYBACK_RANDOM = 2;
    public static final int PLAYBACK_SHUFFLE = 3;

    /**
     * Static lock shared by all instances, guarding the null check and the fill of the marks
     * cache.
     */
    static final Object MONITOR_LOCAL = new Object();
    static final Object MONITOR_ITEMS = "nGetPlayItems";
    static final Object MONITOR_MARKS = "nGetPlayListMarks";

    private BDLocator locator = null, titleLocator = null;
    private int playListId = 0;
    private int playbackCount = 0;
    private int playbackType = PLAYBACK_SEQUENTIAL;
    private boolean randomAccess = false;
    private PlayListMark[] playListMarks = null;

    private String discId;

    private static final String CR = System.getProperty("line.separator");

    public PlayListImpl(BDLocator titleLocator, String discId, int playListId,
                        int playbackCount, int playbackType, boolean randomAccess) {
        super();

        // Accepted ids run from -1 to 1999; anything else throws before any field is set.
        if (playListId < -1 || playListId > 1999) {
            throw new IllegalArgumentException("PlayListId out of range: " + playListId);
        }

        this.titleLocator = titleLocator;
        this.discId = discId;
        this.playListId = playListId;
        this.playbackCount = playbackCount;
        this.playbackType = playbackType;
        this.randomAccess = randomAccess;
    }

    public String getFileName() {
        // Format file name as a 5-digit number
        String tmpStr = "0000" + playListId;
        // Keeps the last five characters of the zero-prefixed id: 7 gives "00007", 123 gives
        // "0000123" cut to "00123", 1999 gives "01999", and -1 gives "000-1".
        tmpStr = tmpStr.substring(tmpStr.length() - 5);
        return tmpStr;
    }

    //from PlayList
    public PlayItem[] getPlayItems() {
        // Check if the disc has changed
        if (SIUtil.getInstance().isDiscChanged(discId)) {
            // A changed disc yields null, not an empty array.
            return null;
        }

        return TIDatabase.getInstance().getPlayItems(playListId);
    }

    public int getId() {
        return playListId;
    }

    public Locator getLocator() {
        if (null == locator) {
            try {
                // Built lazily from the title locator's disc id, with -1 as the title number and
                // this play list id.
                locator = new BDLocator(titleLocator.getDiscId(), -1, playListId);
            } catch (InvalidLocatorException e) {
                // On failure, logs the arguments and the exception message, then throws
                // AssertException; locator stays null, so the next call retries.
                Assert.check(false, "The locator should be valid at all times: " +
                                    "discId=" + titleLocator.getDiscId() + ", " +
                                    "titleNumber=" + titleLocator.getTitleNumber() + ", " +
                                    "playListId=" + playListId + ", " +
                                    "exception:" + CR +
                                    e.getMessage());
            }
        }
        return locator;
    }


    protected native PlayItemRecord[] nGetPlayItems(int playListId);

    //from PlayList
    public int getPlaybackType() {
        return playbackType;
    }

    //from PlayList
    public int getPlaybackCount() {
        return playbackCount;
    }


    //from PlayList
    public boolean isRandomAccess() {
        return randomAccess;
    }

    //from PlayList
    public PlayListMark[] getPlayListMarks() {
        // Check if the disc has changed
        if (SIUtil.getInstance().isDiscChanged(discId)) {
            // Clearing the cache forces a fresh native load on a later call that sees no disc
            // change.
            playListMarks = null;
        } else {
            // Initialize marks from native code
            initializePlayListMarks();
        }
        return playListMarks;
    }

    private static native PlayListMark[] nGetPlayListMarks(int playListId);


    /**
     * Initialize play list marks from native code. This method is thread-safe.
     */
    private void initializePlayListMarks() {
        synchronized (MONITOR_LOCAL) {
            // Checked inside MONITOR_LOCAL so that only one caller loads the marks; the inner
            // MONITOR_MARKS lock serializes the native call itself.
            if (playListMarks == null) {
                synchronized (MONITOR_MARKS) {
                    playListMarks = nGetPlayListMarks(playListId);
                }
            }
        }
    }

}
