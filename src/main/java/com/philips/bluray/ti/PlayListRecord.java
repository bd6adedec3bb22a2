package com.philips.bluray.ti;

/**
 * Play list data as delivered by native code (TIDatabase.nGetAllPlayLists, nGetPlayListById).
 */
class PlayListRecord {
    public String discId;
    public int playListId;
    public int playBackCount;
    public int playBackType;
    public boolean randomAccess;

    /**
     * @param discId id of the disc holding the play list.
     * @param playListId number of the mpls file, 0 to 1999.
     * @param playBackCount play back count of the play list.
     * @param playBackType one of PlayListImpl.PLAYBACK_SEQUENTIAL, _RANDOM, _SHUFFLE.
     * @param randomAccess true if the play list may be played from any position.
     */
    public PlayListRecord(String discId, int playListId, int playBackCount, int playBackType, boolean randomAccess) {
        this.discId = discId;
        this.playListId = playListId;
        this.playBackCount = playBackCount;
        this.playBackType = playBackType;
        this.randomAccess = randomAccess;
    }

    public String toString() {
        return "PlayListRecord[discId=" + discId + ", playListId=" + playListId + ", playBackCount=" + playBackCount
                + ", playBackType=" + playBackType + ", randomAccess=" + randomAccess + "]";
    }
}
