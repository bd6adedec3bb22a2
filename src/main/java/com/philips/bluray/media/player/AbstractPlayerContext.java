package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.player.state.State;
import com.philips.bluray.media.player.state.StateFactory;

import java.io.IOException;

import javax.media.ControllerClosedEvent;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.Duration;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Player;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.media.TransitionEvent;
import javax.media.protocol.DataSource;

import org.bluray.net.BDLocator;
import org.davic.media.MediaPresentedEvent;

/**
 * The Class AbstractPlayerContext.
 */
public abstract class AbstractPlayerContext implements PlayerContext, PlayerActions {
    private final String ENTNAME = getClass().getName();

    /**
     * The four states live in one immutable holder that is swapped as a whole. Readers outside
     * LOCK therefore see current, previous, lastStable and target from the same transition, never
     * a mix of two. The volatile keyword makes each new holder visible to other threads.
     */
    private volatile StateHolder stateHolder = new StateHolder(StateFactory.UNREALIZED,
            StateFactory.UNREALIZED,
            StateFactory.UNREALIZED,
            StateFactory.UNREALIZED);

    protected final StartTimer startTimer = new StartTimer();
    protected final SimpleClock clock;
    protected final ControlFactory controlFactory;
    protected Player            player = null;

    protected final PlayerListenerManager  eventHandler;

    /**
     * 0 means no stop is pending. performStopTask stores 1 to 6, and the stop-complete task resets
     * it to 0.
     */
    private int stopType = 0;
    private DataSource dataSource = null;
    private BDLocator  locator = null;
    /**
     * Serialises trigger dispatch. transition() itself takes no lock, and stateHolder is volatile
     * for readers outside LOCK.
     */
    private final Object LOCK = new Object();

    /**
     * Instantiates a new abstract player context.
     *
     * @param clock the clock
     * @param controlFactory the control factory
     * @param eventHandler the event handler
     */
    public AbstractPlayerContext(SimpleClock clock,
                                 ControlFactory controlFactory,
                                 PlayerListenerManager eventHandler) {
        this.clock = clock;
        this.controlFactory = controlFactory;
        this.eventHandler = eventHandler;
    }

    public final void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Transition.
     *
     * @param newState the new state
     * @param targetState the target state
     */
    public final void transition(State newState, State targetState) {
        StateHolder oldStateHolder = stateHolder;
        State current = oldStateHolder.current;

        // remember the current state as last stable one if it is a stable state
        State lastStable = (current == StateFactory.UNREALIZED || current == StateFactory.REALIZED
                || current == StateFactory.PREFETCHED || current == StateFactory.STARTED)
            ? current
            : oldStateHolder.lastStable;

        if (current != newState) {
            Log.info(ENTNAME, player + ": " + current.getName() + " -> " + newState.getName());
        }
        // The holder is replaced even when newState equals current, so previous then equals
        // current. Only the log line is skipped for a self-transition.
        stateHolder = new StateHolder(newState, current, lastStable, targetState);
    }

    /**
     * Sets the data source and its locator.
     *
     * @param dataSource the data source
     * @param locator the locator
     */
    public void setDataSource(DataSource dataSource, BDLocator locator) {
        this.dataSource = dataSource;
        this.locator = locator;
    }

    /**
     * Gets the data source.
     *
     * @return the data source
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Gets the locator.
     *
     * @return the locator
     */
    public BDLocator getLocator() {
        return locator;
    }

    /**
     * Checks if the clock is paused.
     *
     * @return true, if the clock is paused
     */
    public boolean isClockPaused() {
        return clock.isClockPaused();
    }

    /**
     * Gets the closest supported rate.
     *
     * @param rate the rate
     *
     * @return the closest supported rate
     */
    public final float getClosestSupportedRate(float rate) {
        return nativeGetClosestSupportedRate(rate);
    }

    /**
     * Gets the state.
     *
     * @return the state
     */
    public final State getState() {
        return stateHolder.current;
    }

    /**
     * Gets the target state.
     *
     * @return the target state
     */
    public final State getTargetState() {
        return stateHolder.targetStable;
    }

    /**
     * Gets the prev state code.
     *
     * @return the prev state code
     */
    public final int getPrevStateCode() {
        StateHolder sh = stateHolder;
        // Reads the holder once, so both codes come from the same snapshot. A code of -1 falls
        // back to the last stable state. For example, if previous has code -1 and lastStable is
        // PREFETCHED, PREFETCHED's code is reported.
        return sh.previous.getStateCode() != -1
            ? sh.previous.getStateCode()
            : sh.lastStable.getStateCode();
    }

    /**
     * Gets the state code.
     *
     * @return the state code
     */
    public final int getStateCode() {
        StateHolder sh = stateHolder;
        // Cascade: current, then previous, then lastStable, taking the first code other than -1.
        // So a transitional current state reports the state it left, or failing that, the last
        // stable one.
        return sh.current.getStateCode() != -1
            ? sh.current.getStateCode()
            : sh.previous.getStateCode() != -1
            ? sh.previous.getStateCode()
            : sh.lastStable.getStateCode();
    }

    /**
     * Gets the target state code.
     *
     * @return the target state code
     */
    public final int getTargetStateCode() {
        return stateHolder.targetStable.getStateCode();
    }

    private void logTrigger(String trigger) {
        Log.debug(ENTNAME, player + ": " + getState().getName() + "." + trigger);
    }

    /**
     * On realize.
     */
    public final void onRealize() {
        // Every trigger dispatches to the current State under LOCK, so state handlers never run
        // concurrently. Java monitors are reentrant, so a task run from a handler may fire another
        // trigger on the same thread.
        synchronized (LOCK) {
            logTrigger("onRealize()");
            getState().onRealize(this);
        }
    }

    /**
     * On prefetch.
     */
    public final void onPrefetch() {
        synchronized (LOCK) {
            logTrigger("onPrefetch()");
            getState().onPrefetch(this);
        }
    }

    /**
     * On start.
     */
    public final void onStart() {
        synchronized (LOCK) {
            logTrigger("onStart()");
            getState().onStart(this);
        }
    }

    /**
     * On sync start.
     *
     * @param time the time
     */
    public final void onSyncStart(Time time) {
        synchronized (LOCK) {
            logTrigger("onSyncStart(time=" + time + ")");
            // The clock is updated before the state handler runs, so the handler sees the new sync
            // time. The same order applies to the media time and rate triggers below.
            clock.syncStart(time);
            getState().onSyncStart(this);
        }
    }

    /**
     * Runs onSyncStarted, which takes LOCK, so a timer-fired start is serialised with all other
     * triggers.
     */
    protected final Runnable syncStartTask = new Runnable() {
        public void run() {
            onSyncStarted();
        }
    };

    /**
     * On sync started.
     */
    public final void onSyncStarted() {
        synchronized (LOCK) {
            logTrigger("onSyncStarted()");
            getState().onSyncStarted(this);
        }
    }

    /**
     * On set media time.
     *
     * @param time the time
     */
    public final void onSetMediaTime(Time time) {
        synchronized (LOCK) {
            logTrigger("onSetMediaTime()");
            clock.setMediaTime(time);
            getState().onSetMediaTime(this);
        }
    }

    /**
     * On set rate.
     *
     * @param newRate the new rate
     */
    public final void onSetRate(float newRate) {
        synchronized (LOCK) {
            logTrigger("onSetRate(newRate=" + newRate + ")");
            clock.setRate(newRate);
            getState().onSetRate(this);
        }
    }

    /**
     * On stop.
     */
    public final void onStop() {
        synchronized (LOCK) {
            logTrigger("onStop()");
            getState().onStop(this);
        }
    }

    /**
     * On stop time reached.
     */
    public final void onStopTimeReached() {
        synchronized (LOCK) {
            logTrigger("onStopTimeReached()");
            getState().onStopTimeReached(this);
        }
    }

    /**
     * On deallocate.
     */
    public final void onDeallocate() {
        synchronized (LOCK) {
            logTrigger("onDeallocate()");
            getState().onDeallocate(this);
        }
    }

    /**
     * On close.
     */
    public final void onClose() {
        synchronized (LOCK) {
            logTrigger("onClose()");
            getState().onClose(this);
        }
    }

    /**
     * On release.
     */
    public final void onRelease() {
        synchronized (LOCK) {
            logTrigger("onRelease()");
            getState().onRelease(this);
        }
    }

    /**
     * On realize complete.
     */
    public final void onRealizeComplete() {
        synchronized (LOCK) {
            logTrigger("onRealizeComplete()");
            getState().onRealizeComplete(this);
        }
    }

    /**
     * On unrealize complete.
     */
    public final void onUnrealizeComplete() {
        synchronized (LOCK) {
            logTrigger("onUnrealizeComplete()");
            getState().onUnrealizeComplete(this);
        }
    }

    /**
     * On native player idle.
     */
    public final void onNativePlayerIdle() {
        synchronized (LOCK) {
            logTrigger("onNativePlayerIdle()");
            getState().onNativePlayerIdle(this);
        }
    }

    /**
     * On native player stopped.
     */
    public final void onNativePlayerStopped() {
        synchronized (LOCK) {
            logTrigger("onNativePlayerStopped()");
            getState().onNativePlayerStopped(this);
        }
    }

    /**
     * On native player playing.
     */
    public final void onNativePlayerPlaying() {
        synchronized (LOCK) {
            logTrigger("onNativePlayerPlaying()");
            getState().onNativePlayerPlaying(this);
        }
    }

    /**
     * On native player paused.
     */
    public final void onNativePlayerPaused() {
        synchronized (LOCK) {
            logTrigger("onNativePlayerPaused()");
            getState().onNativePlayerPaused(this);
        }
    }

    /**
     * On native player error.
     */
    public final void onNativePlayerError() {
        synchronized (LOCK) {
            logTrigger("onNativePlayerError()");
            getState().onNativePlayerError(this);
        }
    }

    /**
     * On native player end of media.
     */
    public final void onNativePlayerEndOfMedia() {
        synchronized (LOCK) {
            logTrigger("onNativePlayerEndOfMedia()");
            getState().onNativePlayerEndOfMedia(this);
        }
    }

    /**
     * On native player data starved.
     */
    public final void onNativePlayerDataStarved() {
        synchronized (LOCK) {
            logTrigger("onNativePlayerDataStarved()");
            getState().onNativePlayerDataStarved(this);
        }
    }

    /**
     * On native player position changed.
     *
     * @param newPositionMillis the new position millis
     */
    public final void onNativePlayerPositionChanged(long newPositionMillis) {
        synchronized (LOCK) {
            Log.debug(ENTNAME, "onNativePlayerPositionChanged(position=" + newPositionMillis + ")");
            // A position reported by the native player updates the clock directly and bypasses the
            // current State's handlers.
            clock.setMediaTimeMillis(newPositionMillis);
            performPositionChangedTask();
        }
    }

    /**
     * On native player rate changed.
     *
     * @param newRate the new rate
     */
    public final void onNativePlayerRateChanged(float newRate) {
        synchronized (LOCK) {
            Log.debug(ENTNAME, "onNativePlayerRateChanged(rate=" + newRate + ")");
            // A rate reported by the native player likewise skips the State. The event is posted
            // by performRateChangedTask.
            clock.setRate(newRate);
            performRateChangedTask();
        }
    }

    /**
     * Log task.
     *
     * @param task the task
     */
    protected final void logTask(String task) {
        logTrigger(task);
    }

    // -- transition tasks

    /**
     * Perform realize task.
     */
    public final void performRealizeTask() {
        logTask("performRealizeTask()");
        eventHandler.postEvent(new TransitionEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode()));
        // Re-enters LOCK through the trigger path. This is allowed because the caller already
        // holds it on this thread.
        onRealizeComplete();
    }

    /**
     * Perform prefetch task.
     */
    public void performPrefetchTask() {
        logTask("performPrefetchTask()");

        try {
            // An I/O error here is only logged. Prefetch still claims resources and calls
            // nativePrefetch.
            getDataSource().start();
        } catch (IOException e) {
            Log.warning(ENTNAME, e, "ignored I/O error when starting datasource;" + e.getMessage());
        }
        // Resources and playback rights are obtained before nativePrefetch. The TransitionEvent is
        // posted only after that call returns.
        claimResources();
        requestPlaybackRights();

        nativePrefetch();

        eventHandler.postEvent(new TransitionEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode()));
        logTask("performPrefetchTask() succeeded");
    }

    /**
     * Perform start task.
     *
     * Clears any pending stop type and applies a changed rate unless the
     * clock is paused.
     *
     * @return true, if the native player was started without error
     */
    public final boolean performStartTask() {
        logTask("performStartTask()");

        // Cancelling first keeps a sync-start task scheduled earlier from firing onSyncStarted
        // after this explicit start.
        startTimer.cancelStartTasks();              //~ cancel pending sync-start tasks
        clock.syncStart(clock.getTimeBase().getTime()); //~ prepare to start / adjust time-base start time
        // Clearing stopType means a stop issued after this start is not reported as overlapping an
        // earlier one.
        stopType = 0;                               //~ clear any pending stop

        // When a subclass refuses the start, the clock is stopped again and no native call is
        // made.
        if (!isStartAllowed()) {
            clock.stop();
            return false;
        }

        if (clock.toggleRateChanged()) {
            // While the clock is paused, a pending rate is not pushed to the native player.
            // toggleRateChanged() is still called first either way.
            if (!clock.isClockPaused()) {         //~ preserve paused state
                nativeSetRate();
            }
        }

        // Only a native result of 0 counts as started.
        return nativeStart() == 0;
    }

    /**
     * Perform sync start task.
     *
     * Postpone start if sync-time has not been reached.
     */
    public final void performSyncStartTask() {
        // The wait is the negated sync time, clamped at zero. A sync time of -250 ms schedules the
        // start in 250 ms. A sync time of 100 ms gives -100, clamped to 0, so the start is
        // scheduled immediately.
        long millis = -clock.getSyncTimeMillis();
        if (millis < 0) {
            millis = 0;
        }
        logTask("performSyncStartTask(millis=" + millis + ")");
        startTimer.scheduleStartTask(millis, syncStartTask);
    }

    /**
     * Perform pause task.
     */
    public final void performPauseTask() {
        logTask("performPauseTask()");
        // The rate flag is toggled before pausing. performUnpauseCompleteTask checks it again to
        // decide whether to push a rate.
        clock.toggleRateChanged();
        nativePause();
    }

    /**
     * Perform unpause task.
     */
    public final void performUnpauseTask() {
        logTask("performUnpauseTask()");
        nativeUnpause();
    }

    /**
     * Perform stop task.
     *
     * @param type the type
     */
    public final void performStopTask(int type) {
        // An overlapping stop is logged with a stack trace but still proceeds, overwriting the
        // earlier type.
        if (stopType != 0) {
            Log.warning(ENTNAME, new Exception("pending stop event; type=" + type), "pending stop event; type=" + type);
        }
        startTimer.cancelStartTasks();

        clock.stop();
        // performStopCompleteTask reads this to choose which event to post.
        stopType = type;                                    //~ persist stop type for the stop-complete task

        // Only types 1, 3 and 4 call nativeStop. Types 2, 5 and 6, and unknown types, only stop
        // the clock. An unknown type is still stored, so the stop-complete task later logs it as
        // unknown.
        switch (stopType) {
        case STOP_BY_REQUEST:
            logTask("performStopTask(type=STOP_BY_REQUEST)");
            nativeStop();
            break;
        case STOP_TIME_REACHED:
            logTask("performStopTask(type=STOP_TIME_REACHED)");
            nativeStop();
            break;
        case STOP_PCE_ERROR:
            logTask("performStopTask(type=STOP_PCE_ERROR)");
            nativeStop();
            break;
        case STOP_CANCEL_SYNCSTART:
            logTask("performStopTask(type=STOP_CANCEL_SYNCSTART)");
            break;
        case STOP_END_OF_MEDIA:
            logTask("performStopTask(type=STOP_END_OF_MEDIA)");
            break;
        case STOP_DATA_STARVED:
            logTask("performStopTask(type=STOP_DATA_STARVED)");
            break;
        default:
            logTask("performStopTask(type=" + type + "?)");
        }
    }

    /**
     * Perform deallocate task.
     */
    public final void performDeallocateTask() {
        logTask("performDeallocateTask()");
        nativeDeallocate();
    }

    /**
     * Perform unrealize task.
     */
    public final void performUnrealizeTask() {
        logTask("performUnrealizeTask()");
        onUnrealizeComplete();
    }

    /**
     * Perform close task.
     *
     * Steps through stop, release, playback-rights release and shutdown,
     * starting at the given step; stops early when a native call succeeds.
     *
     * @param type the type
     */
    public final void performCloseTask(int type) {
        // Steps run from the given type upward: 1 stop, 2 deallocate, 3 data source stop and
        // release, 4 shutdown. A native call returning 0 ends this call at once. Only a non-zero
        // result falls through to the next step. Example: type 1, nativeStop returns -1 and
        // nativeDeallocate returns 0, so only steps 1 and 2 run. Steps 3 and 4 always run together
        // once reached.
        int state = type;

        close:
        while (true) {
            switch (state) {
            case CLOSE_STOP_PCE:
                logTask("performCloseTask(type=CLOSE_STOP_PCE)");
                startTimer.cancelStartTasks();              //~ cancel pending sync-start tasks
                clock.stop();                               //~ stop clock
                if (nativeStop() == 0) {
                    // A plain break would only leave the switch. The labelled break leaves the
                    // loop.
                    break close;
                }
                state = CLOSE_RELEASE_PCE;
                break;
            case CLOSE_RELEASE_PCE:
                logTask("performCloseTask(type=CLOSE_RELEASE_PCE)");
                if (nativeDeallocate() == 0) {
                    break close;
                }
                state = CLOSE_RELEASE_PLAYBACK_RIGHTS;
                break;
            case CLOSE_RELEASE_PLAYBACK_RIGHTS:
                logTask("performCloseTask(type=CLOSE_RELEASE_PLAYBACK_RIGHTS)");
                try {
                    getDataSource().stop();
                } catch (IOException e) {
                    Log.debug(ENTNAME, e, "stopping the data source failed (ignored)");
                }
                disposeResources();
                releasePlaybackRights();
                state = CLOSE_SHUTDOWN;
                break;
            case CLOSE_SHUTDOWN:
                logTask("performCloseTask(type=CLOSE_SHUTDOWN)");
                // If close is entered directly at step 4, the data source is disconnected without
                // first being stopped.
                getDataSource().disconnect();

                controlFactory.destroy();
                startTimer.destroyStartTimer();
                shutdown();

                // ControllerClosedEvent is posted last, after the controls, start timer and
                // subclass have been shut down.
                eventHandler.postEvent(new ControllerClosedEvent(player));

                break close;

            default:
                logTask("performCloseTask(type=" + state + "?)");
                break close;
            }
        }
    }

    /**
     * Perform deallocate complete task.
     */
    public final void performDeallocateCompleteTask() {
        logTask("performDeallocateCompleteTask()");
        // These release steps match step 3 of performCloseTask.
        try {
            getDataSource().stop();
        } catch (IOException e) {
            Log.debug(ENTNAME, e, "stopping the data source failed (ignored)");
        }
        disposeResources();
        releasePlaybackRights();

        // Duration is reported as unknown before the DeallocateEvent is posted.
        eventHandler.postEvent(new DurationUpdateEvent(player, Duration.DURATION_UNKNOWN));
        eventHandler.postEvent(new DeallocateEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
    }

    /**
     * Perform prefetch complete task.
     */
    public abstract void performPrefetchCompleteTask();

    /**
     * Perform realize complete task.
     */
    public final void performRealizeCompleteTask() {
        logTask("performRealizeCompleteTask()");
        eventHandler.postEvent(new RealizeCompleteEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode()));
    }

    /**
     * Perform stop complete task.
     */
    public final void performStopCompleteTask() {
        logTask("performStopCompleteTask()");
        // Cleared before any event is posted, so a stop issued afterwards does not see this one as
        // pending.
        int oldStopType = stopType;
        stopType = 0;
        switch (oldStopType) {
        case STOP_BY_REQUEST:
            eventHandler.postEvent(new StopByRequestEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
            break;
        // Cancelling a sync start is reported the same way as a stop by request.
        case STOP_CANCEL_SYNCSTART:
            eventHandler.postEvent(new StopByRequestEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
            break;
        case STOP_TIME_REACHED:
            eventHandler.postEvent(new StopAtTimeEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
            break;
        // Type 4 gets the generic StopEvent, not a more specific subclass.
        case STOP_PCE_ERROR:
            eventHandler.postEvent(new StopEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
            break;
        case STOP_END_OF_MEDIA:
            // At end of media the clock is reset to 0 and a native seek is issued first, so the
            // EndOfMediaEvent carries media time 0.
            clock.setMediaTimeMillis(0);
            performPositionChangeTask();
            eventHandler.postEvent(new EndOfMediaEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
            break;
        case STOP_DATA_STARVED:
            eventHandler.postEvent(new DataStarvedEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
            break;
        default:
            Log.warning(ENTNAME, "ignoring unknown source of stop trigger; type=" + oldStopType);
        }
    }

    /**
     * Perform start complete task.
     */
    public final void performStartCompleteTask() {
        // StartEvent carries both the media time and the time-base start time. MediaPresentedEvent
        // always follows it.
        eventHandler.postEvent(new StartEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime(), clock.getTimeBaseStartTime()));
        eventHandler.postEvent(new MediaPresentedEvent(player));
    }

    /**
     * Perform pause complete task.
     */
    public final void performPauseCompleteTask() {
        logTask("performPauseCompleteTask()");
        // A pause is reported as a RateChangeEvent with rate 0, although the clock's own rate is
        // left unchanged.
        eventHandler.postEvent(new RateChangeEvent(player, 0.0F));
    }

    /**
     * Perform unpause complete task.
     */
    public final void performUnpauseCompleteTask() {
        logTask("performUnpauseCompleteTask()");
        // A rate set while paused reaches the native player only here, on unpause.
        if (clock.toggleRateChanged()) {
            nativeSetRate();
        }
    }

    /**
     * Perform unrealize complete task.
     */
    public final void performUnrealizeCompleteTask() {
        logTask("performUnrealizeCompleteTask()");
        eventHandler.postEvent(new DeallocateEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode(), clock.getMediaTime()));
    }

    /**
     * Perform rate change task.
     */
    public final void performRateChangeTask() {
        logTask("performRateChangeTask(rate=" + clock.getRate() + ")");
        if (clock.toggleRateChanged()) {
            nativeSetRate();
        }
    }

    /**
     * Perform rate changed task.
     */
    public final void performRateChangedTask() {
        logTask("performRateChangedTask()");
        clock.toggleRateChanged();
        eventHandler.postEvent(new RateChangeEvent(player, clock.getRate()));
    }

    /**
     * Perform position change task.
     */
    public final void performPositionChangeTask() {
        logTask("performPositionChangeTask(position=" + clock.getMediaTimeMillis() + ")");
        nativeSetMediaTime();
    }

    /**
     * Perform position changed task.
     */
    public final void performPositionChangedTask() {
        logTask("performPositionChangedTask()");
        // A changed position only toggles the clock flag. No event is posted.
        clock.toggleMediaTimeChanged();
    }

    /**
     * Request playback rights.
     */
    abstract protected void requestPlaybackRights();

    /**
     * Release playback rights.
     */
    abstract protected void releasePlaybackRights();

    /**
     * Claim resources.
     */
    abstract protected void claimResources();

    /**
     * Dispose resources.
     */
    abstract protected void disposeResources();

    /**
     * Shutdown.
     */
    abstract protected void shutdown();

    /**
     * Checks if is start allowed.
     *
     * @return true, if is start allowed
     */
    protected boolean isStartAllowed() {
        // Returning false makes performStartTask stop the clock and report failure.
        return true;
    }

    /**
     * Native pause.
     *
     * @return the int
     */
    abstract protected int nativePause();

    /**
     * Native start.
     *
     * @return the int
     */
    abstract protected int nativeStart();

    /**
     * Native deallocate.
     *
     * @return the int
     */
    abstract protected int nativeDeallocate();

    /**
     * Native stop.
     *
     * @return the int
     */
    abstract protected int nativeStop();

    /**
     * Native unpause.
     *
     * @return the int
     */
    abstract protected int nativeUnpause();

    /**
     * Native prefetch.
     *
     * @return the int
     */
    abstract protected int nativePrefetch();

    /**
     * Native set rate.
     *
     * @return the int
     */
    abstract protected int nativeSetRate();

    /**
     * Native set media time.
     *
     * @return the int
     */
    abstract protected int nativeSetMediaTime();

    /**
     * Native get closest supported rate.
     *
     * @param rate the rate
     *
     * @return the closest supported rate
     */
    abstract protected float nativeGetClosestSupportedRate(float rate);

    /**
     * The Class StateHolder.
     */
    final class StateHolder {
        /**
         * All fields are final, so a holder never changes once it is published.
         */
        public final State current;
        public final State previous;
        public final State lastStable;
        public final State targetStable;

        public StateHolder(State newState, State prevState, State lastStableState, State targetState) {
            current = newState;
            previous = prevState;
            lastStable = lastStableState;
            targetStable = targetState;
        }
    }
}
