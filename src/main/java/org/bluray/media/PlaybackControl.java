package org.bluray.media;

import javax.media.Control;

/**
 * Skips to marks and play items and reports them as they are reached.
 */
public interface PlaybackControl extends Control {

    void addPlaybackControlListener(PlaybackListener listener);

    void removePlaybackControlListener(PlaybackListener listener);

    boolean skipToNextMark(int type) throws IllegalArgumentException;

    boolean skipToPreviousMark(int type) throws IllegalArgumentException;

    void skipToMark(int markIndex) throws IllegalArgumentException;

    void skipToPlayItem(int playItemIndex) throws IllegalArgumentException;
}
