package com.philips.bluray.application.lifecycle;

import com.philips.bluray.jvmbi.ThreadControl;
import com.philips.bluray.logger.Log;

import java.util.List;

/**
 * Ends the threads an xlet left behind.
 */
public class ThreadResource {

    private static final String ENTNAME = ThreadResource.class.getName();

    private ThreadResource() {
    }

    /**
     * Stops every live thread of the group and its subgroups, except the calling thread, the
     * threads listed and the threads running a title stop.
     *
     * @param group thread group of the xlet
     * @param excludeThreads threads to leave running
     */
    public static void stopThreads(ThreadGroup group, List excludeThreads) {
        // enumerate drops threads that do not fit, so leave room.
        Thread[] threads = new Thread[group.activeCount() * 2 + 10];
        int n = group.enumerate(threads, true);
        Thread me = Thread.currentThread();
        for (int i = 0; i < n; i++) {
            Thread t = threads[i];
            if (ApplicationManager.stopping.contains(t)) {
                ApplicationManager.spared.add(t);
            } else if (t != me && t.isAlive() && !excludeThreads.contains(t)) {
                Log.info(ENTNAME, "Stopping xlet thread " + t.getName());
                try {
                    ThreadControl.stop(t);
                } catch (Throwable e) {
                    Log.warning(ENTNAME, e, "Could not stop thread " + t.getName());
                }
            }
        }
    }
}
