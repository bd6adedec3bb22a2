package com.philips.util.threadpool;

import java.util.LinkedList;

/**
 * FIFO work queue; workers wait on the queue until work is added.
 */
public class WorkQueueImpl implements WorkQueue {

    private final String name;

    private final LinkedList queue = new LinkedList();

    /**
     * @param name name of the pool this queue belongs to
     */
    public WorkQueueImpl(String name) {
        this.name = name;
    }

    public Work requestWork() {
        synchronized (queue) {
            try {
                while (queue.isEmpty()) {
                    queue.wait();
                }
            } catch (InterruptedException e) {
                // The pool interrupts its workers when it is destroyed.
                return null;
            }
            return (Work) queue.removeFirst();
        }
    }

    public Work requestWork(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        synchronized (queue) {
            try {
                while (queue.isEmpty()) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return NOWORK;
                    }
                    queue.wait(left);
                }
            } catch (InterruptedException e) {
                return null;
            }
            return (Work) queue.removeFirst();
        }
    }

    public void addWork(Work work) {
        synchronized (queue) {
            queue.addLast(work);
            queue.notify();
        }
    }

    public String toString() {
        return "WorkQueue " + name;
    }
}
