package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * The Native Event type for the PlaybackPlayItemControl.
 */
public class PlaybackPlayItemNativeEvent extends EventObject {

    /** The index of the playItem reached triggering this event. */
    private final int playItem;

    /**
     * Constructor.
     * @param source the source of this event.
     * @param playItemin the playItem index.
     */
    public PlaybackPlayItemNativeEvent(final NativeEventHandler source, final
        int   playItemin) {
        // EventObject rejects a null source with IllegalArgumentException, so the dispatching
        // handler must always be passed.
        super(source);
        playItem = playItemin;
    }

    /**
     * @return the index of the Play Item.
     */
    public int getPlayItem() {
        return playItem;
    }

    /**
     * {@inheritDoc}.
     */
    public String toString() {
        // Gives e.g.
        // "com.philips.bluray.media.controls.PlaybackPlayItemNativeEvent[source=<handler>,playItem=3]".
        return new StringBuffer(getClass().getName())
                .append("[source=").append(source)
                .append(",playItem=").append(playItem)
                .append("]").toString();
    }

}
