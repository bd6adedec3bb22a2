/*
 * Manages a fixed ring of image buffers that an animation draws frames into. A producer calls
 * getNextBuffer to wait for the slot at the ring index and reserve it, then draws into that slot's
 * Graphics. releaseBuffer undoes the latest reservation. Blit-performed notices arrive at
 * postBlitPerformed and free every slot up to the reported one. All waiting and waking use the
 * caller's mutex, and the state set through setState decides whether waiting producers may
 * proceed.
 */
package com.philips.bluray.ui;

import com.philips.bluray.logger.Log;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import org.bluray.ui.FrameAccurateAnimation;
import org.bluray.ui.FrameAccurateAnimationTimer;

public class RingBuffer {

    private static final String ENT_NAME = RingBuffer.class.getName();

    /**
     * Monitor shared with the caller. Every Buffer waits and notifies on it, so a single notifyAll
     * wakes the waiters of all slots.
     */
    private final Object mutex;

    private FrameAccurateAnimation faa = null;

    private Buffer[] buffers = null;

    private int bufferIndex = 0;

    /**
     * The last index passed to postBlitPerformed. It starts at -1, so the first notice frees slots
     * starting from slot 0.
     */
    private int lastBlitPerformedIndex = -1;

    class Buffer {

        private long frameNumber = -1;

        private int index = 0;

        /**
         * True from a successful reservation until release; while it is true the slot cannot be
         * reserved again.
         */
        private boolean isScheduled = false;

        private boolean waitInterrupted = false;

        private Image image = null;

        private Graphics graphics = null;

        public Buffer(int index, Image image) {
            this.index = index;
            this.image = image;
        }

        public long getFrameNumber() {
            return frameNumber;
        }

        public void setFrameNumber(long frameNumber) {
            this.frameNumber = frameNumber;
        }

        /**
         * Created lazily and cached, so calls made during one reservation share a single Graphics.
         * release disposes it, and the next call creates a new one.
         */
        public Graphics2D getGraphics() {
            if (null == graphics) {
                graphics = image.getGraphics();
            }
            return (Graphics2D) graphics;
        }

        public int getIndex() {
            return index;
        }

        private void disposeGraphics() {
            Log.debug(ENT_NAME,
                    "disposeGraphics(): disposing graphics=" + graphics);
            if (null != graphics) {
                graphics.dispose();
                graphics = null;
            }
        }

        /**
         * Blocks on the shared mutex until this slot may be reserved, then marks it scheduled.
         * With a timer, it waits while the slot is reserved, the state is STATE_STOPPED, or a
         * valid media time is past the timer's stop time. Without a timer, it waits while the slot
         * is reserved or the state is STATE_INIT or STATE_STOPPED. A context handle of 0 ends
         * either wait.
         */
        public void waitUntilBufferAvailable(FrameAccurateAnimationTimer timer) {
            synchronized (mutex) {
                waitInterrupted = false;
                try {

                    if (null != timer) {
                        final long stopTime = timer.getStopTime()
                                .getNanoseconds();
                        FAANativeWrapper.MediaTime mediaTime = new FAANativeWrapper.MediaTime();
                        long pFAAContext = faa.getPFAAContext();
                        // animation already destroyed: leave the buffer unscheduled
                        if (0 == pFAAContext) {
                            return;
                        }
                        boolean ok = FAANativeWrapper.nw.nGetMediaTime(
                                pFAAContext, mediaTime);
                        while ((isScheduled)
                                || (state == STATE_STOPPED)
                                || ((ok) && (mediaTime.mediaTime > stopTime))) {
                            if (0 == pFAAContext) {
                                break;
                            }
                            Log
                                    .debug(
                                            ENT_NAME,
                                            "waitUntilBuffersAvailable(): wait for timer animation buffer, state="
                                                    + state + ", index="
                                                    + getIndex());
                            mutex.wait();
                            // The handle and media time are reloaded after every wake-up because
                            // either may change while the thread waits. A handle of 0 forces ok to
                            // false, so the media-time condition stops holding.
                            pFAAContext = faa.getPFAAContext();
                            ok = (0 == pFAAContext) ? false
                                    : FAANativeWrapper.nw.nGetMediaTime(
                                            pFAAContext, mediaTime);
                        }
                    } else {
                        while ((isScheduled)
                                || (state == RingBuffer.STATE_STOPPED)
                                || (state == RingBuffer.STATE_INIT)) {
                            if (0 == faa.getPFAAContext()) {
                                break;
                            }
                            Log
                                    .debug(
                                            ENT_NAME,
                                            "waitUntilBuffersAvailable(): wait for timerless animation buffer, state="
                                                    + state + ", index="
                                                    + getIndex());
                            mutex.wait();

                        }
                    }
                    isScheduled = true;
                } catch (InterruptedException ex) {
                    Log.error(ENT_NAME, ex.toString());
                    waitInterrupted = true;
                    Thread.currentThread().interrupt();
                }
            }
        }

        public void release() {
            synchronized (mutex) {
                Log.debug(ENT_NAME, "release(): index=" + getIndex());
                // Wakes the waiters of every slot, and each rechecks its own condition. The
                // Graphics is disposed, so the next reservation draws through a new one.
                isScheduled = false;
                mutex.notifyAll();
                disposeGraphics();
            }
        }
    }

    public RingBuffer(FrameAccurateAnimation faa, Image[] images, Object mutex) {
        this.faa = faa;
        this.buffers = new Buffer[images.length];
        for (int i = 0; i < this.buffers.length; i++) {
            this.buffers[i] = new Buffer(i, images[i]);
        }
        this.mutex = mutex;
    }

    private void increaseBufferIndex() {
        bufferIndex = (bufferIndex + 1) % buffers.length;
    }

    private void decreaseBufferIndex() {
        // Adding buffers.length keeps the result non-negative: with 3 slots, index 0 becomes 2.
        bufferIndex = (bufferIndex - 1 + buffers.length) % buffers.length;
    }

    private int getBufferIndex() {
        return bufferIndex;
    }

    /**
     * Returns the graphics of the slot just reserved; the ring index already points past it. If
     * the wait was interrupted, nothing is reserved and null is returned.
     */
    public Graphics2D getNextBuffer(long frameNumber,
            FrameAccurateAnimationTimer timer) {
        // For example, with 3 slots and bufferIndex 2, slot 2 is reserved and stamped with
        // frameNumber, and bufferIndex moves to 0. index still names slot 2 for the Graphics that
        // is returned.
        int index = getBufferIndex();
        (buffers[index]).waitUntilBufferAvailable(timer);
        if (buffers[index].waitInterrupted) {
            return null;
        }
        buffers[index].setFrameNumber(frameNumber);
        increaseBufferIndex();
        return (buffers[index]).getGraphics();
    }

    public void releaseBuffer() {
        // Steps back to the slot reserved most recently and frees it, so that slot is handed out
        // next.
        decreaseBufferIndex();
        (buffers[getBufferIndex()]).release();
    }

    public void releaseAllBuffers() {
        // Frees every slot and wakes all waiters. The ring index and lastBlitPerformedIndex are
        // left unchanged.
        for (int i = 0; i < buffers.length; (buffers[i++]).release()) {
            ;
        }
    }

    public void notifyBuffer() {
        // similar to Buffer#release but must not dispose the graphics of
        // individual buffer
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }

    /**
     * Frees the reported slot and every slot between lastBlitPerformedIndex and it, wrapping
     * around the end. For example, with 4 slots, last 1 and index 3, slots 2 and 3 are released
     * and last becomes 3. Reporting the same index twice in a row makes the loop go all the way
     * round and release every slot. bufferIndex must lie between 0 and buffers.length-1.
     */
    public void postBlitPerformed(int bufferIndex) {
        Log.debug(ENT_NAME, "postBlitPerformed(): bufferIndex=" + bufferIndex);
        for (int i = (lastBlitPerformedIndex + 1) % buffers.length; i != bufferIndex; i = (i + 1)
                % buffers.length) {
            buffers[i].release();
        }
        buffers[bufferIndex].release();
        lastBlitPerformedIndex = bufferIndex;
    }

    /**
     * Returns the slot whose recorded frame number matches, where the last match wins. If nothing
     * matches it returns 0, the same value as slot 0.
     */
    public int getBufferNumber(long frameNumber) {
        int ret = 0;
        Buffer frame = null;
        for (int i = 0; i < buffers.length; i++) {
            if (frameNumber == buffers[i].getFrameNumber()) {
                frame = buffers[i];
            }
        }
        if (frame != null) {
            return frame.getIndex();
        }
        return ret;
    }

    public static final int STATE_INIT = 0;

    public static final int STATE_STOPPED = 1;

    public static final int STATE_STARTED = 2;

    /**
     * Waiters read this inside the mutex. setState does not notify, so waiters see a new state
     * only after the next release or notifyBuffer.
     */
    private int state = RingBuffer.STATE_INIT;

    /**
     * @param state
     *            the state to set
     */
    public void setState(int state) {
        this.state = state;
    }
}
