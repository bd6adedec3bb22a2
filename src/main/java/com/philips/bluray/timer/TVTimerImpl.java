/*
 * Schedules TV timer specs on java.util.Timer, creating a new Timer on every scheduling call. Each
 * resulting task is recorded under its spec so that deschedule can cancel them all.
 * scheduleTimerSpec reads the spec under the spec's own lock and picks one of four modes:
 * absolute, fixed-rate, one-shot or self-rescheduling. It then registers the task through setTask.
 * When a TimerTaskImpl fires, it notifies the spec's listeners and then either stops its Timer or
 * queues the next run. specsAndTasks is touched only while holding its own monitor.
 */
package com.philips.bluray.timer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.tv.util.TVTimer;
import javax.tv.util.TVTimerScheduleFailedException;
import javax.tv.util.TVTimerSpec;

public class TVTimerImpl extends TVTimer {
    private static final byte GRANULARITY = 10;
    private static final byte MIN_REPEAT_INTERVAL = 40;
    private static final byte LATENCY_CORRECTION = 10;
    /**
     * Maps each scheduled spec to a Vector of its TimerTaskImpl objects. A spec scheduled twice
     * keeps both tasks in one Vector.
     */
    private final Map specsAndTasks;

    public TVTimerImpl() {
        specsAndTasks = new HashMap();
    }

    /**
     * For an absolute spec, returns the milliseconds from now until its time, which is negative
     * when that time has passed. For a relative spec, returns its time unchanged, so a relative
     * 500 gives 500.
     */
    private long getSpecDelay(TVTimerSpec spec, long now) {
        long delay = 0;

        if (spec.isAbsolute())
            delay = spec.getTime() - now;
        else
            delay = spec.getTime();

        return delay;
    }

    public TVTimerSpec scheduleTimerSpec(TVTimerSpec spec)
            throws TVTimerScheduleFailedException {
        // The caller receives this copy, with a past absolute time moved to now. The scheduling
        // below still reads the caller's own spec.
        TVTimerSpec specCopy = new TVTimerSpec();

        synchronized (spec) {
            specCopy.setAbsolute(spec.isAbsolute());
            specCopy.setRegular(spec.isRegular());
            specCopy.setRepeat(spec.isRepeat());
            specCopy.setTime(spec.getTime());

            long now = System.currentTimeMillis();

            if (specCopy.isAbsolute() && (specCopy.getTime() < now))
                specCopy.setTime(now);

            // Every call starts its own Timer, so each scheduling holds a background thread until
            // that Timer is cancelled.
            Timer timer = new Timer();
            TimerTaskImpl timerTask = new TimerTaskImpl(timer, spec, this);

            long delay = getSpecDelay(spec, System.currentTimeMillis());

            // correctly schedule the first instance and subsequent repeated
            // instances
            if (delay <= LATENCY_CORRECTION)
                delay = 0;

            // Absolute specs are scheduled at their Date, and java.util.Timer runs a task whose
            // time has already passed at once. The minimum check applies only to relative specs.
            // For example, a relative 30 ms spec fails because 30 < 40, after its fresh Timer is
            // cancelled.
            if (spec.isAbsolute())
                timer.schedule(timerTask, new Date(spec.getTime()));
            else if (spec.getTime() < MIN_REPEAT_INTERVAL) {
                timer.cancel();
                throw new TVTimerScheduleFailedException(
                        "Interval of specified timer is less than minimum.");
            } else if (spec.isRepeat()) {
                // Regular repeats run at a fixed rate whose period is the spec time. Irregular
                // repeats are scheduled once here and rescheduled by TimerTaskImpl.run after each
                // firing, so their interval counts from the previous notification.
                if (spec.isRegular())
                    timer.scheduleAtFixedRate(timerTask, delay, spec.getTime());
                else
                    timer.schedule(timerTask, delay);
            } else
                // non-repeating
                timer.schedule(timerTask, new Date(System.currentTimeMillis()
                        + delay));

            setTask(spec, timerTask);
        }

        return specCopy;
    }

    public long getGranularity() {
        return GRANULARITY;
    }

    public long getMinRepeatInterval() {
        return MIN_REPEAT_INTERVAL;
    }

    /**
     * Cancels the tasks recorded for the spec and their Timers, and forgets the spec.
     */
    public void deschedule(TVTimerSpec spec) {
        synchronized (specsAndTasks) {
            Vector tasks = (Vector) specsAndTasks.get(spec);
            if (tasks == null)
                return;
            Timer timer = null;
            int size = tasks.size();

            // Both the task and its Timer are cancelled, which also stops that Timer's thread.
            for (int i = 0; i < size; i++) {
                timer = ((TimerTaskImpl) tasks.elementAt(i)).timer;
                ((TimerTaskImpl) tasks.elementAt(i)).cancel();
                timer.cancel();
            }

            // cancelling a Timer again is harmless
            if (null != timer)
                timer.cancel();

            specsAndTasks.remove(spec);
        }
    }

    private void setTask(TVTimerSpec spec, TimerTaskImpl task) {
        Vector taskVect = new Vector();

        synchronized (specsAndTasks) {
            if (specsAndTasks.containsKey(spec)) {
                Vector v = (Vector) specsAndTasks.get(spec);
                v.addElement(task);
                specsAndTasks.put(spec, v);
            } else {
                taskVect.addElement(task);
                specsAndTasks.put(spec, taskVect);
            }
        }
    }

    class TimerTaskImpl extends TimerTask {
        private Timer timer;
        private TVTimerSpec spec;
        private TVTimer tvtimer;

        TimerTaskImpl(Timer t, TVTimerSpec s, TVTimer tv) {
            timer = t;
            spec = s;
            tvtimer = tv;
        }

        /**
         * Synchronized on the task itself. Listeners are notified before the Timer is stopped or
         * the next run is queued.
         */
        public synchronized void run() {
            spec.notifyListeners(tvtimer);

            // A one-shot spec's Timer is cancelled after its only firing, ending the thread
            // created for it.
            if (!spec.isRepeat())
                timer.cancel();
            else if ((!spec.isAbsolute()) && (!spec.isRegular())) {
                // The follow-up task reuses the same Timer and is not added to specsAndTasks.
                TimerTaskImpl task = new TimerTaskImpl(timer, spec, tvtimer);
                long delay = spec.getTime();
                timer.schedule(task, delay);
            }
        }
    }
}
