/*
 * Implements the JMF Controller life cycle (realize, prefetch, start, stop, deallocate, close) on
 * top of GenericClock, and leaves the player-specific work to abstract do* hooks. Public calls
 * take APILOCK, check the current state, then act at once or queue realize and prefetch jobs on a
 * JobQueue. The implementation reports each outcome through an on*Success or on*Failed callback,
 * which updates state under INTERNALLOCK and posts the matching ControllerEvent. Starting and
 * stop-at-time run as Timer jobs scheduled at time base times. Controls are built lazily by
 * reflection from a type-to-class-name table and cached under CONTROLLOCK. close tears down the
 * queue, timers, controls and listeners.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.GenericControl;
import com.philips.bluray.media.controls.SupportedControls;
import com.philips.bluray.test.Assert;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.IncompatibleTimeBaseException;
import javax.media.MediaTimeSetEvent;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.RestartingEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.TransitionEvent;

import org.davic.media.MediaPresentedEvent;
import org.davic.media.MediaTimePositionChangedEvent;

/**
 * Raw Map, Class and Constructor types are used throughout, so rawtypes warnings are suppressed
 * for the whole class.
 */
@SuppressWarnings("rawtypes")
public abstract class GenericController extends GenericClock implements Clock, Controller, ListenerAdapter {
    /**
     * Holds the runtime class name of the concrete subclass, not GenericController, and is used as
     * the log tag and in assertion messages.
     */
    private final String ENTNAME = getClass().getName();

    /**
     * The current state of the player.
     */
    private int state = Unrealized;

    /**
     * The targetState of the player is the state which the player is in transition to.
     */
    private int targetState = Unrealized;

    /**
     * The listenerManager is responsible for the postEvent function to properly dispatch events
     * to all listeners.
     */
    private ListenerManager listenerManager = new CleanListenerManager(this);

    /**
     * The internal listenerManager is responsible for the postEvent function to properly dispatch events
     * to all internal listeners.
     */
    private ListenerManager internalListenerManager = new PlainListenerManager(this);

    /**
     * This is a mapping from controlType to control instance
     */
    private Map controls = new HashMap();

    /**
     * This is a mapping from controlName to control instance
     */
    private Map controlObjects = new HashMap();

    /**
     * This lock is responsible for controlling access to the controls and controlObjects
     * variable
     */
    private final Object CONTROLLOCK = new Object();

    /*
    * This timer runs the stop time job
    */
    private Timer stopTimer = new Timer();

    /**
     * Holds the pending doStart job, scheduled for the time base start time; syncStart waits on
     * it, and controllerStop cancels it before stopping.
     */
    private Timer startTimer = new Timer();

    /**
     * Queue of jobs performing the asynchronous state transitions.
     */
    private JobQueue queue = new JobQueue();

    /*
    * The lock which is notified on state changes.
    */
    protected final Object STATELOCK = new Object();

    /**
     * Volatile so that deallocate can read it before taking APILOCK; it is set once by
     * controllerClose and makes later close and deallocate calls return early.
     */
    private volatile boolean closed = false;

    /**
     * Reads the state only when run. If onStopSuccess runs it, the state is already Prefetched, so
     * the StopEvent reports Prefetched as its previous state.
     */
    protected final Runnable postStopEventRunnable = new Runnable() {
        public void run() {
            postStopEvent(getState());
        }
    };

    /**
     * Queued by controllerReset, it calls doStop directly and so skips controllerStop's state
     * check and the cancelling of queued jobs and timers; a failure is only logged.
     */
    protected final Runnable controllerResetRunnable = new Runnable() {
        public void run() {
            try {
                doStop(postStopEventRunnable);
            } catch (PlayerActionException e) {
                Log.warning(ENTNAME, "controllerReset failed: " + e.getMessage());
            }
        }
    };

    /**
     * Queued after end of media to seek back to zero. It calls doSetMediaTime directly, so there
     * is no state check and no MediaTimeSetEvent is posted here.
     */
    protected final Runnable controllerResetMediaTimeRunnable = new Runnable() {
        public void run() {
            try {
                doSetMediaTime(new Time(0));
            } catch (PlayerActionException e) {
                Log.error(ENTNAME, "doSetMediaTime failed: " + e.getMessage());
            }
        }
    };

    /**
     * Every field is set where it is declared, so the constructor has nothing to do.
     */
    protected GenericController() {

    }

    /**
     * Runs controllerPrefetch as a queue job, so the transition happens on the queue's thread and
     * not on the caller's thread.
     */
    private final class PrefetchRunnable implements Runnable {
        public void run() {
            controllerPrefetch();
        }
    }

    /**
     * Runs controllerRealize as a queue job; several may be queued, and each one after the first
     * returns early because the state is no longer Unrealized.
     */
    private final class RealizeRunnable implements Runnable {
        public void run() {
            controllerRealize();
        }
    }

    /**
     * Allowed in every state from Realized upward. The stop time is stored and a
     * StopTimeChangeEvent is posted even when not Started; in that case onStartSuccess schedules
     * the stop job when the controller starts.
     */
    public void setStopTime(Time time) {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                int state = getState();

                if (state != Unrealized && state != Realizing) {
                    setStopTimeInternal(time);
                    postStopTimeChangeEvent();
                } else {
                    throw new NotRealizedError("not allowed to call setStopTime when Controller is not Realized");
                }

                //For the general case of setting stoptime while started should be handled
                if (state == Started) {
                    // The stop time is a media time, and the timer runs on time base time, so it
                    // is mapped first. State is Started here, so the clock is running; if it
                    // throws anyway, an assertion fails and no stop job is set.
                    try {
                        Time mappedTime = mapToTimeBaseInternal(time);
                        stopTimer.setJob(
                                new Runnable() {
                                    public void run() {
                                        stopAtTime();
                                    }
                                }, mappedTime);
                    } catch (ClockStoppedException e) {
                        Assert.check(false, "GenericController.setStopTime: ClockStoppedException in mapToTimeBase");
                    }
                }
            }
        }
    }

    /**
     * Takes no lock. It throws before Realized, which also affects internal callers such as
     * onSetRateSuccess and startNow that use it.
     */
    public TimeBase getTimeBase() {
        int state = getState();

        if (state == Unrealized || state == Realizing) {
            //throw error if the controller is not yet realized
            throw new NotRealizedError("not allowed to call getTimeBase when Controller is not Realized");
        }

        return super.getTimeBase();
    }

    /**
     * Holds only APILOCK and is allowed in Realized, Prefetching and Prefetched. The
     * implementation may grant a different rate; a RateChangeEvent is posted only when the
     * returned rate differs from the rate before the call.
     */
    public float setRate(float rate) {
        synchronized (APILOCK) {

            int state = getState();
            float actualRate;

            if (state == Unrealized || state == Realizing) {
                throw new NotRealizedError("not allowed to call setRate when Controller is not Realized");
            } else if (state == Started) {
                //Setting rate while Clock is started is not allowed through this method
                throw new ClockStartedError("not allowed to call setRate when Controller is Started");
            } else {
                float oldRate = getRate();
                actualRate = controllerSetRate(rate);

                // For example, with the old rate 1.0 and a request of 2.0, an implementation that
                // returns 1.0 (or fails, so controllerSetRate returns getRate()) causes no event.
                // The event reads getRate() when it is posted.
                if (actualRate != oldRate) {
                    //A rate change has occured
                    postRateChangeEvent();
                }

                // Logs the requested rate, not the value that was granted.
                Log.info(ENTNAME, "Current rate : " + rate);
            }
            return actualRate;
        }
    }

    /**
     * Takes both locks and checks only that the controller is Realized; any
     * IncompatibleTimeBaseException comes from setTimeBaseInternal and propagates.
     */
    public void setTimeBase(TimeBase timeBase) throws IncompatibleTimeBaseException {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {

                int state = getState();

                if (state == Unrealized || state == Realizing) {
                    throw new NotRealizedError("not allowed to call setTimeBase when Controller is not Realized");
                } else {
                    setTimeBaseInternal(timeBase);
                }
            }
        }
    }

    /**
     * Reads under INTERNALLOCK so callers see the value written by setState on another thread.
     */
    public int getState() {
        synchronized (INTERNALLOCK) {
            return state;
        }
    }

    public int getTargetState() {
        synchronized (INTERNALLOCK) {
            return targetState;
        }
    }

    /**
     * Sets the state of the player to the specified state
     *
     * @param newState
     * @return the previous state
     */
    private int setState(int newState) {
        // Every caller holds INTERNALLOCK. The field is changed only here.
        int oldState = state;

        state = newState;

        Log.info(ENTNAME, "State set for " + toString() + " to "
                + getControllerStateName(state) + ":" + state);

        // Wakes every thread waiting on STATELOCK after each change, even when the new state
        // equals the old one. Because setState always runs under INTERNALLOCK, a thread must not
        // wait on STATELOCK while it holds INTERNALLOCK.
        synchronized (STATELOCK) {
            STATELOCK.notifyAll();
        }
        return oldState;
    }

    /**
     * Sets the targetState of the player to the specified targetState
     *
     * @param newTargetState
     * @return the previous targetState
     */
    private int setTargetState(int newTargetState) {
        // Unlike setState, this does not notify STATELOCK. Every caller holds INTERNALLOCK.
        int oldTargetState = targetState;
        targetState = newTargetState;
        return oldTargetState;
    }

    /**
     * This is the runnable that is called by the stopTimer when the stop time is reached
     * while in Started state.
     */
    private void stopAtTime() {
        // Runs on the stopTimer thread. Going through controllerStop makes it a no-op unless the
        // controller is still Started; the event's previous state is fixed at Started and is not
        // read.
        controllerStop(
                new Runnable() {
                    public void run() {
                        postStopAtTimeEvent(Started);
                    }
                }
        );
    }

    /**
     * Protected entry for subclasses. It takes no lock and, despite the name, does not require
     * Started, only Realized or later. Passing whileStarted TRUE makes onSetRateSuccess restart
     * the clock at the new rate.
     */
    protected float setRateWhileStarted(float rate) {
        int previousState = getState();
        if (previousState == Unrealized || previousState == Realizing) {
            throw new NotRealizedError("not allowed to call setRate when Controller is not Realized");
        } else {
            float oldRate = getRate();
            float actualRate = controllerSetRateWhileStarted(rate);

            if (actualRate != oldRate) {
                //A rate change has occurred
                postRateChangeEvent();
            }

            Log.info(ENTNAME, "Current rate for started controller : " + rate);
            return actualRate;
        }
    }

    /**
     * Runs on the queue thread and acts only from Unrealized. The state change and TransitionEvent
     * happen under INTERNALLOCK, but doRealize runs outside it so that the implementation's
     * callbacks can take the lock.
     */
    private void controllerRealize() {
        synchronized (INTERNALLOCK) {
            int state = getState();
            if (state != Unrealized) {
                Log.debug(ENTNAME, "controllerRealize called in state " + state);
                return;
            } else {
                setState(Realizing);
                postTransitionEvent(Unrealized);
            }
        }

        // An exception is dropped because the outcome is reported only through onRealizeSuccess or
        // onRealizeFailed; until one of them is called, the state stays Realizing.
        try {
            doRealize();
        } catch (PlayerActionException e) {
            // failure is ignored here
        }
    }

    /**
     * If the player implementation successfully realized the controller this method must be called.
     */
    protected void onRealizeSuccess() {
        // Does not check that the state is still Realizing; the RealizeCompleteEvent always names
        // Realizing as the previous state.
        synchronized (INTERNALLOCK) {
            setState(Realized);
            postRealizeCompleteEvent(Realizing);
        }
    }

    /**
     * If the player implementation failed to realize of the controller this method must be called.
     */
    protected void onRealizeFailed() {
        // Resets both the state and the target, and reports the failure only through a
        // TransitionEvent whose previous state is Realizing.
        synchronized (INTERNALLOCK) {
            setState(Unrealized);
            setTargetState(Unrealized);
            postTransitionEvent(Realizing);
        }
    }

    /**
     * Acts only if the state is Realized when the job runs. If realization is still in progress,
     * or a duplicate job was queued, it logs and returns.
     */
    protected void controllerPrefetch() {
        synchronized (INTERNALLOCK) {
            int state = getState();
            if (state != Realized) {
                Log.debug(ENTNAME, "controllerPrefetch called in state " + state);
                return;
            } else {
                setState(Prefetching);
                postTransitionEvent(Realized);
                try {
                    // doPrePrefetch runs while INTERNALLOCK is held, unlike doPrefetch. If it
                    // fails, the state and target go straight back to Realized and doPrefetch is
                    // never called.
                    doPrePrefetch();
                } catch (PlayerActionException e) {
                    setState(Realized);
                    setTargetState(Realized);
                    postTransitionEvent(Prefetching);
                    return;
                }
            }
        }

        try {
            // Runs outside the lock; the result arrives through onPrefetchSuccess or
            // onPrefetchFailed, so an exception here is dropped.
            doPrefetch();
        } catch (PlayerActionException e) {
            // failure is ignored here
        }
    }

    /**
     * Posts PrefetchCompleteEvent with Prefetching as the previous state, without checking the
     * current state.
     */
    protected void onPrefetchSuccess() {
        synchronized (INTERNALLOCK) {
            setState(Prefetched);
            postPrefetchCompleteEvent(Prefetching);
        }
    }

    /**
     * Returns to Realized and clears the Prefetched target, so a later prefetch call queues a new
     * job.
     */
    protected void onPrefetchFailed() {
        synchronized (INTERNALLOCK) {
            setState(Realized);
            setTargetState(Realized);
            postTransitionEvent(Prefetching);
        }
    }

    /**
     * Acts only from Prefetched. It records the time base start time and schedules doStart on
     * startTimer for that time; the state stays Prefetched until onStartSuccess.
     */
    private void controllerStart(Time tbTime) {
        synchronized (INTERNALLOCK) {
            if ( getState() != Prefetched ) {
                Log.debug(ENTNAME, "controllerStart called in state " + getState());
                return;
            } else {
                setTimeBaseStartTime(tbTime);
                startTimer.setJob(
                        new Runnable() {
                            public void run() {
                                try {
                                    doStart();
                                } catch (PlayerActionException e) {
                                    // failure is ignored here
                                }
                            }
                        }, tbTime);
            }
        }
    }

    /**
     * Starts the clock at the recorded time base start time before posting the events, so the
     * StartEvent and any stop-time mapping see a running clock.
     */
    protected void onStartSuccess() {
        synchronized (INTERNALLOCK) {
            setState(Started);

            syncStartInternal(getTimeBaseStartTime());
            postStartEvent(Prefetched, getMediaStartTime(), getTimeBaseStartTime());
            postMediaPresentedEvent();

            // Clock.RESET means no stop time is set. For example, with a stop time set before the
            // start, this is where its job is scheduled, mapped to time base time.
            if (getStopTime() != Clock.RESET) {
                Log.debug(ENTNAME, "starting the stoptime timer");
                Time mappedTime = Clock.RESET;
                try {
                    mappedTime = mapToTimeBaseInternal(getStopTime());
                    stopTimer.setJob(
                            new Runnable() {
                                public void run() {
                                    stopAtTime();
                                }
                            }, mappedTime);
                } catch (ClockStoppedException e) {
                    Assert.check(false, "GenericController.controllerStart: ClockStoppedException in mapToTimeBase");
                }
            }
        }
    }

    /**
     * Calls GenericClock's stopInternal directly, bypassing any override. controllerStop also
     * calls this when cancelling the start timer returns true.
     */
    protected void onStartFailed() {
        synchronized (INTERNALLOCK) {
            setState(Prefetched);
            setTargetState(Prefetched);
            super.stopInternal();
            postTransitionEvent(Started);
        }
    }

    /**
     * Reads the state once, without INTERNALLOCK. From Prefetched it completes at once through
     * onStopSuccess, so stop() still posts its event; from states before Prefetched nothing
     * happens and no event is posted.
     */
    protected void controllerStop(Runnable postStopEventRunnable) {
        int state = getState();

        if (state == Prefetched) {
            onStopSuccess(postStopEventRunnable);
        }

        if (state != Started) {
            return;
        } else {

            // Order matters. Queued jobs are cancelled first so that no realize, prefetch or start
            // job runs after the stop; then the pending start is cancelled, then the stop-at-time
            // job.
            queue.cancelJobsAndWait();
            // When cancelJobAndWait returns true, the start is rolled back through onStartFailed
            // before doStop runs.
            if (startTimer.cancelJobAndWait()) {
                onStartFailed();
            }
            stopTimer.cancelJob();

            Log.debug(ENTNAME, "controllerStop, state: " + getState());

            // The runnable is handed to the implementation, which is expected to pass it to
            // onStopSuccess; a failure is only logged.
            try {
                doStop(postStopEventRunnable);
            } catch (PlayerActionException e) {
                Log.warning(ENTNAME, "controllerStop failed: " + e.getMessage());
            }
        }
    }

    /**
     * The runnable is typed Object to match doStop; it must be null or a Runnable, or the cast
     * fails. It runs after INTERNALLOCK is released and after the state is Prefetched.
     */
    protected void onStopSuccess(Object postStopEventRunnable) {
        synchronized (INTERNALLOCK) {
            stopInternal();
            setState(Prefetched);
            setTargetState(Prefetched);

            Log.debug(ENTNAME, "controllerStop end, state: " + getState());
        }
        if (postStopEventRunnable != null) {
            ((Runnable) postStopEventRunnable).run();
        }
    }

    /**
     * Only logs; the state and target stay as they were.
     */
    protected void onStopFailed() {
        Log.error(ENTNAME, "onStopFailed(): Stop failed");
    }

    /**
     * Cancels queued jobs first, so pending realize or prefetch work is dropped. Outside
     * Prefetched, the deallocation completes at once without calling doDeallocate.
     */
    protected void controllerDeallocate() {
        queue.cancelJobsAndWait();
        synchronized (INTERNALLOCK) {
            if (getState() == Prefetched) {

            } else {
                onDeallocateSuccess();
                return;
            }
        }
        // From Prefetched, the implementation releases resources outside the lock and reports
        // through onDeallocateSuccess; an exception here is dropped.
        try {
            doDeallocate();
        } catch (PlayerActionException e) {
        }
    }

    /**
     * Relies on the Controller state constants rising in life cycle order. For example, Realizing
     * falls back to Unrealized, while Prefetching or Prefetched falls back to Realized.
     * doPostDeallocate runs in every case, and a DeallocateEvent is always posted.
     */
    protected void onDeallocateSuccess() {
        synchronized (INTERNALLOCK) {
            doPostDeallocate();
            int oldState = getState();
            if (oldState <= Realizing) {
                setState(Unrealized);
                setTargetState(Unrealized);
            } else {
                setState(Realized);
                setTargetState(Realized);
            }
            postDeallocateEvent(oldState);
        }
    }

    protected void onDeallocateFailed() {
    }

    /**
     * Returns the media time the implementation reports. On failure it returns the clock's current
     * media time, which changes only when onSetTimeSuccess stores a new value.
     */
    private Time controllerSetMediaTime(Time time) {
        Time newMediaTime;

        try {
            newMediaTime = doSetMediaTime(time);
            Log.info(ENTNAME, "The new media time : " + time.getSeconds());
        } catch (PlayerActionException e) {
            return getMediaTimeInternal();
        }

        return newMediaTime;
    }

    /**
     * The only place a seek result is stored in the clock.
     */
    protected void onSetTimeSuccess(Time newMediaTime) {
        synchronized (INTERNALLOCK) {
            setMediaTimeInternal(newMediaTime);
        }
    }

    protected void onSetTimeFailed() {
    }

    /**
     * On failure, returning getRate() makes setRate see no change, so no RateChangeEvent is
     * posted.
     */
    private float controllerSetRate(float rate) {
        try {
            return doSetRate(rate, Boolean.FALSE);
        } catch (PlayerActionException e) {
            return getRate();
        }
    }

    /*
    * This method is called by setRateWhileStarted. It asks the implementation
    * to change the rate while the clock keeps running.
    */
    private float controllerSetRateWhileStarted(float rate) {
        try {
            return doSetRate(rate, Boolean.TRUE);
        } catch (PlayerActionException e) {
            return getRate();
        }
    }

    /**
     * whileStarted is the Boolean passed to doSetRate. When TRUE, the clock is stopped, given the
     * new rate and restarted at the current time base time, rather than changing the rate of a
     * running clock.
     */
    protected void onSetRateSuccess(float rate, Object whileStarted) {
        synchronized (INTERNALLOCK) {
            if (((Boolean) whileStarted).booleanValue()) {   // setting rate while Started (see setRateWhileStarted)
                stopInternal();
                setRateInternal(rate);
                syncStartInternal(getTimeBase().getTime());
            } else {
                setRateInternal(rate);
            }
        }
    }

    protected void onSetRateFailed() {
    }

    /**
     * Runs under APILOCK from close. The closed flag makes a second close return early.
     */
    private void controllerClose() {
        Log.debug(ENTNAME, "controllerClose");
        
        if (closed) {
        	Log.debug(ENTNAME, "controllerClose: already closed");
            return;
        }
        closed = true;

        queue.cancelJobsAndWait();

        // Recorded before the stop below, so a Started controller counts as having been
        // Prefetched.
        boolean wasPrefetched = (getState() >= Prefetched);
        boolean needPostDeallocate;

        // Passing null means no StopEvent is posted for this implicit stop.
        if ( getState() == Started ) {
            controllerStop(null);
        }

        // If doStop finished synchronously, the state is now Prefetched and the controller is
        // deallocated. needPostDeallocate is true only when that reached Realized, in which case
        // onDeallocateSuccess has already run doPostDeallocate.
        if (getState() == Prefetched) {
            // controllerClose results in an implicit deallocate for Prefetched players
            Log.debug(ENTNAME, "controllerClose: calling controllerDeallocate");
            controllerDeallocate();
            needPostDeallocate = (getState() == Realized);
        } else {
            needPostDeallocate = false;
        }

        doResetClipScale();
        // doPostDeallocate is forced only for a formerly Prefetched or Started controller where it
        // did not already run. For example, if the state is still Started at this point,
        // wasPrefetched is true and needPostDeallocate is false, so it is forced.
        closeController(wasPrefetched && !needPostDeallocate);
    }

    /**
     * Tears the controller down for good. Afterwards the queue, the timers and both control maps
     * are null, so no method that uses them may be called on a closed controller.
     */
    private void closeController(boolean forcePostDeallocate) {
        synchronized (INTERNALLOCK) {
        	Log.debug(ENTNAME, "closeController: cleaning up");

            if (forcePostDeallocate) {
                Log.debug(ENTNAME, "closeController: forcing postDeallocate");
                doPostDeallocate();
            }

            // implementation specific close
            doClose();

            // 0 is none of the named Controller states, so getControllerStateName logs it as "?".
            setState(0);
            setTargetState(0);
        }
        // clean up internal
        queue.destroy();
        queue = null;

        stopTimer.destroy();
        stopTimer = null;

        startTimer.destroy();
        startTimer = null;

        // Each cached control is a Proxy whose handler is a ControlProxy. The wrapped
        // GenericControl is unwrapped so that destroy reaches the real control and not the proxy.
        synchronized (CONTROLLOCK) {

            // let all the controls destroy themselves
            Iterator iter = controlObjects.values().iterator();
            while ( iter.hasNext() ) {
                ((ControlProxy)Proxy.getInvocationHandler(iter.next())).getControl().destroy();
            }

            // dispose all the controls
            controls = null;
            controlObjects = null;
        }

        // Posted before the listeners are removed, so both internal and public listeners receive
        // it.
        postControllerClosedEvent();

        listenerManager.removeListeners();
        internalListenerManager.removeListeners();
    }

    /**
     * Requires Prefetched, and throws if already Started. If a start is already pending, the call
     * returns without scheduling another.
     */
    public void syncStart(Time at) {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {

                int currentState = getState();

                if (currentState < Prefetched) {
                    throw new NotPrefetchedError("trying to syncStart before Controller is Prefetched");
                } else if ( currentState == Started ) {
                    throw new ClockStartedError();
                } else if ( getTargetState() == Started ) {
                    // Make sure syncStart can not be invoked multiple times
                    return;
                }

                setTargetState(Started);

                // A start time already in the past is moved to now. For example, asking for time
                // base 5 s when the time base reads 7 s starts at 7 s.
                Time tbStartTime = at;
                //Check for tbTime < tbTime of current system time
                if (at.getNanoseconds() < getTimeBase().getNanoseconds()) {
                    tbStartTime = getTimeBase().getTime();
                }

                controllerStart(tbStartTime);
            }
            // Waits on the start timer after releasing INTERNALLOCK, which onStartSuccess needs,
            // but still holding APILOCK, so no other API call can run until then.
            startTimer.waitTillDone();
        }
    }

    /**
     * When already Prefetched or Started, a PrefetchCompleteEvent is posted at once with the
     * current state as the previous state.
     */
    public void prefetch() {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                if (getState() >= Prefetched) {
                    postPrefetchCompleteEvent(getState());
                    return;
                }

                // Queues realize then prefetch in order. A duplicate call while Prefetching queues
                // another PrefetchRunnable, which returns early because the state is not Realized.
                int currentState = getState();
                if (currentState < Realized) {
                    queue.addJob(new RealizeRunnable());
                }
                if (currentState < Prefetched) {
                    setTargetState(Prefetched);
                    queue.addJob(new PrefetchRunnable());
                }
            }
        }
    }

    /**
     * When already Realized or later, it posts RealizeCompleteEvent at once. Otherwise a job is
     * queued only if the target is below Realized, so repeated calls, or a prefetch already under
     * way, add no second job.
     */
    public void realize() {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                if (getState() >= Realized) {
                    postRealizeCompleteEvent(getState());
                    return;
                }

                if (getTargetState() < Realized) {
                    setTargetState(Realized);
                    queue.addJob(new RealizeRunnable());
                }
            }
        }
    }


    /**
     * Adds the specified listener.
     *
     * @param listener
     */
    public void addControllerListener(ControllerListener listener) {
        listenerManager.addListener(listener);
    }

    /**
     * Removes the specified listener.
     *
     * @param listener
     */
    public void removeControllerListener(ControllerListener listener) {
        listenerManager.removeListener(listener);
    }

    /**
     * Adds the specified listener.
     *
     * @param listener
     */
    public void addInternalControllerListener(ControllerListener listener) {
        // Internal listeners receive each event before the listeners added through
        // addControllerListener.
        internalListenerManager.addListener(listener);
    }

    /**
     * Removes the specified listener.
     *
     * @param listener
     */
    public void removeInternalControllerListener(ControllerListener listener) {
        internalListenerManager.removeListener(listener);
    }

    /**
     * Serialised with the other API calls through APILOCK.
     */
    public void close() {
        synchronized (APILOCK) {
            controllerClose();
        }
    }

    /**
     * Returns without any action after close. It throws only for Started; other states go to
     * controllerDeallocate.
     */
    public void deallocate() {
        if (closed) {
            return;
        }

        synchronized (APILOCK) {

            if (getState() == Started) {
                throw new ClockStartedError("not allowed to call deallocate on a started Player");
            }

            controllerDeallocate();
        }
    }

    /**
     * Returns the associated control with the provided type.
     *
     * @param type the type of the player
     * @return the associated control with the provided type, null if not available
     */
    public Control getControl(String type) {
        // Two caches work together. controls maps a requested type to its control, and
        // controlObjects maps an implementation class name to its single instance. For example, if
        // types A and B both map to class X, the first getControl("A") creates X and caches it
        // under X and A; getControl("B") then finds X and caches it under B.
        synchronized (CONTROLLOCK) {
            // Check if we have an assigned control for the specified type.
            Control iface = (Control) controls.get(type);
            if (iface != null) {
                return iface;
            }
            //In order to check for supported controls the API must be requesting a particular type of control.
            Map supportedControls = getSupportedControls();
            if (supportedControls == null) {
                return null;
            }

            // A null here means the type is not in the table, so null is returned.
            String implClassName = (String) supportedControls.get(type);
            if (implClassName == null) {
                return null; // Unsupported control.
            }

            // Check if a control instance of this type is already mapped.
            iface = (Control) controlObjects.get(implClassName);
            if (iface != null) {
                controls.put(type, iface);
            }

            // A failed creation is not cached, so the next call for this type tries again.
            if (iface == null) {
                iface = createControl(implClassName);
                if (iface != null) {
                    controlObjects.put(implClassName, iface);
                    controls.put(type, iface);
                }
            }
            return iface;
        }
    }

    /**
     * Creates one instance for each distinct class name in the table that has none yet; the
     * HashSet collapses types that share a class. Only controlObjects is filled, and a later
     * getControl(type) finds these instances through it.
     */
    public Control[] getControls() {
        synchronized (CONTROLLOCK) {

            // Get reference to the proper map.
            Map supportedControls = getSupportedControls();
            Collection spps = supportedControls.values();
            Set uniqueCreatorsList = new HashSet();
            uniqueCreatorsList.addAll(spps);
            Iterator iter = uniqueCreatorsList.iterator();
            String entry;
            while (iter.hasNext()) {
                entry = (String) iter.next();
                if (controlObjects.get(entry) == null) {
                    Control gc = createControl(entry);
                    controlObjects.put(entry, gc);
                }
            }
            // The array order follows the HashMap's iteration order, which is not specified.
            Control[] result = new Control[controlObjects.values().size()];
            result = (Control[]) controlObjects.values().toArray(result);
            return result;
        }
    }

    /**
     * Holds only APILOCK and is allowed from Realized up to but not including Started. The
     * MediaTimeSetEvent is posted even if the implementation fails, in which case it carries the
     * unchanged media time.
     */
    public void setMediaTime(Time time) {
        synchronized (APILOCK) {

            int state = getState();

            if (state == Unrealized || state == Realizing) {
                throw new NotRealizedError("not allowed to call setMediaTime when Controller is not Realized");
            } else if (state == Started) { // Setting mediatime while Clock is started is not allowed
                throw new ClockStartedError("not allowed to call setMediaTime when Controller is Started");
            } else {
                doLog("setMediaTime(): before controllerSetMediaTime");
                controllerSetMediaTime(time);
                doLog("setMediaTime(): before postMediaTimeSetEvent");
                postMediaTimeSetEvent();
                doLog("setMediaTime(): after postMediaTimeSetEvent");
            }
        }
    }

    /**
     * Unlike setMediaTime, this also works while Started. The MediaTimePositionChangedEvent has
     * the same previous and current state, and the returned time is the one the implementation
     * reports, or the current time on failure.
     */
    public Time setMediaTimePosition(Time time) {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                // NB this method also needs to work while in started state
                Time actualMediaTime;
                int state = getState();

                if (state == Unrealized || state == Realizing) {
                    throw new NotRealizedError("not allowed to call setMediaTime when Controller is not Realized");
                } else {
                    actualMediaTime = controllerSetMediaTime(time);
                    postMediaTimePositionChangedEvent(state);
                    return actualMediaTime; // MediaTime may be changed by the controller
                }
            }
        }
    }

    /**
     * Once realized, it returns LATENCY_UNKNOWN in every state.
     */
    public Time getStartLatency() {
        synchronized (APILOCK) {

            int state = getState();

            if (state == Unrealized || state == Realizing) {
                throw new NotRealizedError("not allowed to call getStartLatency when Controller is not Realized");
            } else {
                return LATENCY_UNKNOWN;
            }
        }
    }

    /**
     * Stops the controller. That is transition it from Started to Prefetched state.
     * A StopByRequestEvent is posted once the controller has stopped.
     */
    public void stop() {
        Log.debug(ENTNAME, "stop(): stopping controller");

        synchronized (APILOCK) {
            // The runnable reads the state when it runs, after onStopSuccess has set Prefetched,
            // and posts the StopByRequestEvent. From states before Prefetched, no event is posted.
            controllerStop(
                    new Runnable() {
                        public void run() {
                            postStopByRequestEvent(getState());
                        }
                    }
            );
        }
    }

    /**
     * The duration is never known at this level.
     */
    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    /**
     * Starts as soon as possible at the current time base time, realizing and prefetching first
     * on the job queue where needed. Unlike syncStart it does not wait for the start, so callers
     * may hold INTERNALLOCK (onStartSuccess takes it on the timer thread).
     */
    protected void startNow() {
        // Sets the target to Started before looking at the state. From Prefetched, the start is
        // scheduled at once; otherwise the missing realize and prefetch jobs are queued, followed
        // by a job that starts only if the state is Prefetched by the time it runs.
        synchronized (INTERNALLOCK) {
            int currentState = getState();
            setTargetState(Started);
            if (currentState == Prefetched) {
                controllerStart(getTimeBase().getTime());
                return;
            }
            if (currentState < Realized) {
                queue.addJob(new RealizeRunnable());
            }
            if (currentState < Prefetched) {
                queue.addJob(new PrefetchRunnable());
            }
            queue.addJob(new Runnable() {
                public void run() {
                    synchronized (INTERNALLOCK) {
                        // A failed realize or prefetch leaves nothing to start.
                        if (getState() != Prefetched) {
                            // For example, if the controller is already Started when startNow is
                            // called, no realize or prefetch is queued and this job finds Started,
                            // so the target is reset to Started and nothing else happens.
                            setTargetState(getState());
                            return;
                        }
                        controllerStart(getTimeBase().getTime());
                    }
                }
            });
        }
    }

    /**
     * Called when the implementation has started playback by itself. From Prefetched only, the
     * clock starts at the current time base time and the start events are posted; the start timer
     * is not involved.
     */
    protected void controllerStartedExternal() {
        synchronized (INTERNALLOCK) {
            if (getState() == Prefetched) {
                syncStartInternal(getTimeBase().getTime());
                setState(Started);
                setTargetState(Started);
                postStartEvent(Prefetched, getMediaStartTime(), getTimeBaseStartTime());
                postMediaPresentedEvent();
            }
        }
    }

    /**
     * Applies a rate change the implementation made by itself. While Started, the clock is
     * stopped, given the new rate and restarted at the current time base time; in Prefetched only
     * the rate is stored. In other states, or when the rate is unchanged, no event is posted.
     */
    protected void controllerRateChangedExternal(float newRate) {
        synchronized (INTERNALLOCK) {
            // Check if the rate has changed
            int state = getState();
            Log.debug(ENTNAME, "controllerRateExt, state: " + state);

            if (newRate != getRate()) {

                if (state == Started) {
                    Log.debug(ENTNAME, "controllerRateExt restarting clock, state: " + state);
                    stopInternal();
                    setRateInternal(newRate);
                    syncStartInternal(super.getTimeBase().getTime());
                } else if (state == Prefetched) {
                    Log.debug(ENTNAME, "controllerRateExt changing rate, state: " + state);
                    setRateInternal(newRate);
                } else {
                    Log.debug(ENTNAME, "controllerRateExt, invalid state: " + state);
                    return;
                }

                postRateChangeEvent();
            } else {
                // Ignore
                Log.debug(ENTNAME, "controllerRateExt no rate change");
            }
        }
    }

    /**
     * Applies a seek the implementation made by itself, restarting the clock when Started. A
     * MediaTimeSetEvent is posted in Started and Prefetched even if the position is unchanged.
     */
    protected void controllerMediaTimeChangedExternal(Time mediaPosition) {
        synchronized (INTERNALLOCK) {
            int state = getState();

            if (state == Started) {
                stopInternal();
                setMediaTimeInternal(mediaPosition);
                syncStartInternal(super.getTimeBase().getTime());
            } else if (state == Prefetched) {
                setMediaTimeInternal(mediaPosition);
            } else {
                Log.debug(ENTNAME, "controllerMediaTimeExt, invalid state: " + state);
                return;
            }
            postMediaTimeSetEvent();
        }
    }

    /**
     * The state is captured before the stop. For example, from Started the EndOfMediaEvent reports
     * Started as previous and Prefetched as current. Passing false keeps controllerStoppedExternal
     * from posting a second, plain StopEvent.
     */
    protected void endOfMediaReached() {
        int state = getState();
        controllerStoppedExternal(false);

        postEndOfMediaEvent(state);

        // reset time
        queue.addJob(controllerResetMediaTimeRunnable);
    }

    /**
     * Like endOfMediaReached, but posts a DataStarvedEvent and keeps the media time.
     */
    protected void dataStarved() {
        int state = getState();
        controllerStoppedExternal(false);

        postEvent(new DataStarvedEvent(this, state, getState(), getTargetState(), getMediaTimeInternal()));
    }

    /**
     * Acts only from Started. With force true, a plain StopEvent with fixed states is posted; with
     * false, the caller posts its own event.
     */
    protected void controllerStoppedExternal(boolean force) {
        synchronized (INTERNALLOCK) {
            if (getState() == Started) {
                stopInternal();

                setState(Prefetched);
                setTargetState(Prefetched);

                if (force) {
                    postEvent(new StopEvent(this, Started, Prefetched, Prefetched, getMediaTimeInternal()));
                }
            }
        }
    }

    /**
     * Applies a deallocation the implementation made by itself, only from Prefetched; it runs
     * doPostDeallocate like onDeallocateSuccess does.
     */
    protected void controllerDeallocatedExternal() {
        synchronized (INTERNALLOCK) {
            if (getState() == Prefetched) {
                doPostDeallocate();
                setState(Realized);
                setTargetState(Realized);
                postDeallocateEvent(Prefetched);
            }
        }
    }

    /**
     * The stop runs later on the queue thread through controllerResetRunnable, after any jobs
     * already queued.
     */
    protected void controllerReset() {
        Log.debug(ENTNAME, "controllerReset, state: " + getState());
        queue.addJob(controllerResetRunnable);
    }



    /*
    * SECTION: Internal utility functions
    */

    public void transmitEvent(EventListener e, EventObject evt) {
        ((ControllerListener) e).controllerUpdate((ControllerEvent) evt);
    }

    /**
     * Each post helper reads the current and target state when it posts, so callers change the
     * state first and post afterwards to report the new state.
     */
    protected void postStartEvent(int previousState, Time mediatime, Time tbtime) {
        postEvent(new StartEvent(this, previousState, getState(), getTargetState(), mediatime, tbtime));
    }

    protected void postRestartingEvent(int previousState) {
        postEvent(new RestartingEvent(this, previousState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postTransitionEvent(int previousState) {
        postEvent(new TransitionEvent(this, previousState, getState(), getTargetState()));
    }

    private void postPrefetchCompleteEvent(int previousState) {
        postEvent(new PrefetchCompleteEvent(this, previousState, getState(), getTargetState()));
    }

    private void postRealizeCompleteEvent(int previousState) {
        postEvent(new RealizeCompleteEvent(this, previousState, getState(), getTargetState()));
    }

    private void postControllerClosedEvent() {
        postEvent(new ControllerClosedEvent(this));
    }

    private void postDeallocateEvent(int previousState) {
        postEvent(new DeallocateEvent(this, previousState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postStopEvent(int previousState) {
        postEvent(new StopEvent(this, previousState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postStopByRequestEvent(int previousState) {
        postEvent(new StopByRequestEvent(this, previousState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postStopAtTimeEvent(int previousState) {
        postEvent(new StopAtTimeEvent(this, previousState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postMediaTimeSetEvent() {
        postEvent(new MediaTimeSetEvent(this, getMediaTimeInternal()));
    }

    private void postMediaTimePositionChangedEvent(int previousState) {
        postEvent(new MediaTimePositionChangedEvent(this, previousState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postRateChangeEvent() {
        postEvent(new RateChangeEvent(this, getRate()));
    }

    private void postStopTimeChangeEvent() {
        postEvent(new StopTimeChangeEvent(this, getStopTime()));
    }

    private void postEndOfMediaEvent(int previousState) {
        postEvent(new EndOfMediaEvent(this, previousState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postMediaPresentedEvent() {
        postEvent(new MediaPresentedEvent(this));
    }

    /**
     * Public so that implementations can post their own events; internal listeners are dispatched
     * before public ones.
     */
    public void postEvent(ControllerEvent evt) {
        Log.debug(ENTNAME, "postEvent(): event=" + evt);
        internalListenerManager.dispatchEvent(evt);
        listenerManager.dispatchEvent(evt);
    }

    /*
    * This method is implemented by the actual implementation of the Controller to start the player.
    */
    protected abstract void doStart() throws PlayerActionException;

    /*
    * This method is implemented by the actual implementation of the Controller to stop the player.
    */
    protected abstract void doStop(Object postStopEventRunnable) throws PlayerActionException;

    /*
    * This method is implemented by the actual implementation of the Controller.
    */
    protected abstract void doPrefetch() throws PlayerActionException;

    /*
    * This method is implemented by the actual implementation of the Controller.
    */
    protected abstract void doPrePrefetch() throws PlayerActionException;

    /**
     * This method is implemented by the actual implementation of the Controller.
     *
     * @throws PlayerActionException if realize fails
     */
    protected abstract void doRealize() throws PlayerActionException;

    /**
     * This method is implemented by the actual implementation of the Controller.
     *
     * @throws PlayerActionException if deallocate fails
     */
    protected abstract void doDeallocate() throws PlayerActionException;

    /**
     * This method is implemented by the actual implementation of the Controller.
     */
    protected abstract void doPostDeallocate();

    /**
     * This method is implemented by the actual implementation of the Controller.
     */
    protected abstract void doClose();

    /**
     * This method is implemented by the actual implementation of the Controller.
     */
    protected abstract float doSetRate(float rate, Object whileStarted) throws PlayerActionException;

    /**
     * This method is implemented by the actual implementation of the Controller.
     *
     * @throws PlayerActionException
     */
    protected abstract Time doSetMediaTime(Time mediaTime) throws PlayerActionException;

    /**
     * This method is implemented by the actual implementation of the Controller.
     */
    protected abstract void doResetClipScale();

    /**
     * This method is responsible for instantiating and initializing a control.
     */
    private Control createControl(String implClassName) {
        // Looks for a public constructor taking GenericController, then one taking Handler, and
        // otherwise uses the no-argument constructor. Every reflective failure fails an assertion,
        // is logged, and yields null.
        try {
            Class ifaceClass = getClass(implClassName);

            // Check if we need to tell the control about us.
            Constructor cnst = null;
            try {
                // getConstructor matches only public constructors whose parameter type is exactly
                // GenericController (or Handler, below). A constructor declared with a subclass
                // type is not found.
                cnst = ifaceClass.getConstructor( GenericController.class );
            } catch (NoSuchMethodException e) {
                // do nothing - this means the default constructor is used
            }
            if (cnst == null) {
                try {
                    cnst = ifaceClass.getConstructor( Handler.class );
                } catch (NoSuchMethodException e) {
                    // do nothing - this means the default constructor is used
                }
            }
            GenericControl iface;
            if (cnst == null) {
                iface = (GenericControl) ifaceClass.newInstance();
            } else {
                // The controller is passed as the argument. For a Handler constructor, this
                // succeeds only if this controller is a Handler; otherwise the
                // IllegalArgumentException is caught below.
                iface = (GenericControl) cnst.newInstance(this);
            }
            // The API caller gets the proxy, not the GenericControl; closeController unwraps it
            // again through Proxy.getInvocationHandler.
            return ControlProxy.newInstance(iface);     // return control used by API
        } catch (InstantiationException e) {
            Assert.check(false, "Controller " + ENTNAME + " can't instantiate Control implementation " + implClassName + ". InstantiationException.");
            Log.error(ENTNAME, e, "Can't instantiate Control implementation " + implClassName + ".");
        } catch (IllegalAccessException e) {
            Assert.check(false, "Controller " + ENTNAME + " can't instantiate Control implementation " + implClassName + ". IllegalAccessException.");
            Log.error(ENTNAME, e, "Can't instantiate Control implementation " + implClassName + ".");
        } catch (ClassNotFoundException e) {
            Assert.check(false, "Controller " + ENTNAME + " can't instantiate Control implementation " + implClassName + ". ClassNotFoundException.");
            Log.error(ENTNAME, e, "Can't instantiate Control implementation " + implClassName + ".");
        } catch (IllegalArgumentException e) {
            Assert.check(false, "Controller " + ENTNAME + " can't instantiate Control implementation " + implClassName + ". IllegalArgumentException.");
            Log.error(ENTNAME, e, "Can't instantiate Control implementation " + implClassName + ".");
        } catch (InvocationTargetException e) {
            Assert.check(false, "Controller " + ENTNAME + " can't instantiate Control implementation " + implClassName + ". InvocationTargetException.");
            Log.error(ENTNAME, e, "Can't instantiate Control implementation " + implClassName + ".");
        }

        return null;
    }

    /**
     * Returns the table from control type to implementation class name. getControl accepts a null
     * table and then returns null.
     */
    protected Map getSupportedControls() {
        return SupportedControls.getSupportedControls(this);
    }

    /**
     * An overload, not Object.getClass(). Class.forName resolves the name with the class loader
     * that defined GenericController, and subclasses may override this to load classes another
     * way.
     */
    protected Class getClass(String implClassName) throws ClassNotFoundException {
        return Class.forName(implClassName);
    }

    /**
     * String.valueOf turns a null message into "null" rather than failing.
     */
    private void doLog(Object logMsg) {
        Log.debug(ENTNAME, String.valueOf(logMsg));
    }

    /**
     * Used only for logging; any value outside the six states, such as the 0 set by close, gives
     * "?".
     */
    private static String getControllerStateName(int state) {
        switch (state) {
            case Unrealized:
                return "Unrealized";

            case Realizing:
                return "Realizing";

            case Realized:
                return "Realized";

            case Prefetching:
                return "Prefetching";

            case Prefetched:
                return "Prefetched";

            case Started:
                return "Started";

            default:
                return "?";
        }
    }
}
