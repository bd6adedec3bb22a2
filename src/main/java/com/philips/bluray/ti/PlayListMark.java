package com.philips.bluray.ti;

/**
 * A mark of a play list, as delivered by native code (PlayListImpl.nGetPlayListMarks).
 */
public class PlayListMark {
    private int playListMarkId;
    private int playItemId;

    /**
     * @param playListMarkId index of the mark in the play list, from 0.
     * @param playItemId the play item the mark points into.
     */
    public PlayListMark(int playListMarkId, int playItemId) {
        this.playListMarkId = playListMarkId;
        this.playItemId = playItemId;
    }

    public int getPlayListMarkId() {
        return playListMarkId;
    }

    public int getPlayItemId() {
        return playItemId;
    }
}
