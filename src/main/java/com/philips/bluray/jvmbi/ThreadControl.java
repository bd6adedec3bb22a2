package com.philips.bluray.jvmbi;

/**
 * Forced control of threads the platform does not own.
 */
public class ThreadControl {

    private ThreadControl() {
    }

    /**
     * Stops the thread at once, whatever it is doing.
     *
     * @param thread the thread to stop
     */
    public static void stop(Thread thread) {
        thread.stop();
    }
}
