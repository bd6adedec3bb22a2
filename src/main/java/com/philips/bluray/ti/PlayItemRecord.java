package com.philips.bluray.ti;

/**
 * Play item data as delivered by native code (TIDatabase.nGetPlayItems).
 */
class PlayItemRecord {
    public int playItemId;
    public int inTime;
    public int outTime;
    public int nAngles;

    /**
     * @param playItemId index of the play item in its play list, from 0.
     * @param inTime start of the play item in 45 kHz ticks.
     * @param outTime end of the play item in 45 kHz ticks.
     * @param nAngles number of angles, 1 if the item is not multi-angle.
     */
    public PlayItemRecord(int playItemId, int inTime, int outTime, int nAngles) {
        this.playItemId = playItemId;
        this.inTime = inTime;
        this.outTime = outTime;
        this.nAngles = nAngles;
    }
}
