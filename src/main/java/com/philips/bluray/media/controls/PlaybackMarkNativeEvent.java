package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * This class implements a native mark event.
 */
public class PlaybackMarkNativeEvent extends EventObject {

	/** the index of mark. */
    private final int mark;

    /** the id of current playlist. */
    private final int playListID;
    
	/**
	 * The source is the posting handler. The mark index and playlist id are stored as given, with
	 * no range check.
	 */
	public PlaybackMarkNativeEvent(NativeEventHandler source, int mark, int playListID ) {
		super(source);
		this.mark = mark;
		this.playListID = playListID;
	}

    /**
     * @return newly signaled index of mark
     */
	public int getMark() {
		return mark;
	}

	/**
	 * @return newly signaled the id of playlist
	 */
	public int getPlayListID() {
		return playListID;
	}

	public String toString() {
        return getClass().getName() + "[source=" + source + ",mark=" + mark + ",playListID=" + playListID + "]";
    }
	
}
