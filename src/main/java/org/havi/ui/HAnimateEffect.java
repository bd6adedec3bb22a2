/*
 * Declares the controls of a frame animation: start and stop, the current frame position, how
 * often it repeats, the delay between frames, and the play mode, one of PLAY_REPEATING or
 * PLAY_ALTERNATING.
 */
package org.havi.ui;

/**
 * An animation that runs through its frames on its own.
 */
public interface HAnimateEffect {

    public static final int REPEAT_INFINITE = -1;
    public static final int PLAY_REPEATING = 1;
    public static final int PLAY_ALTERNATING = 2;

    public void start();

    public void stop();

    public boolean isAnimated();

    public void setPosition(int position);

    public int getPosition();

    public void setRepeatCount(int count);

    public int getRepeatCount();

    public void setDelay(int count);

    public int getDelay();

    public void setPlayMode(int mode);

    public int getPlayMode();
}
