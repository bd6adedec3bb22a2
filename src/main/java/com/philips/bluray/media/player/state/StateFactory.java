package com.philips.bluray.media.player.state;

import com.philips.bluray.media.player.PlayerActions;

import javax.media.Controller;

/**
 * The states of the player, one shared instance each. The stable states carry the
 * javax.media.Controller codes; the states in between (-1) wait for the native player to confirm
 * a request through an onNativePlayer* trigger.
 *
 * Paths: Unrealized -> Realizing -> Realized -> Prefetching -> Prefetched -> (SyncWaiting ->)
 * Starting -> Started <-> Paused; Started -> Stopping -> Prefetched; Prefetched -> Deallocating ->
 * Realized; any -> ClosingStop -> ClosingRelease -> Closed, entered at the step the state needs.
 */
public final class StateFactory {

    public static final State UNREALIZED = new Unrealized();
    public static final State REALIZING = new Realizing();
    public static final State REALIZED = new Realized();
    public static final State PREFETCHING = new Prefetching();
    public static final State PREFETCHED = new Prefetched();
    public static final State SYNC_WAITING = new SyncWaiting();
    public static final State STARTING = new Starting();
    public static final State STARTED = new Started("Started");
    public static final State PAUSED = new Paused();
    public static final State STOPPING = new Stopping();
    public static final State DEALLOCATING = new Deallocating();
    public static final State CLOSING_STOP = new ClosingStop();
    public static final State CLOSING_RELEASE = new ClosingRelease();
    public static final State CLOSED = new Closed();

    private StateFactory() {
    }

    // -- steps shared by several states

    /** Realizes; Realizing goes on to prefetch when the target lies beyond Realized. */
    static void realize(PlayerActions ctx, State target) {
        ctx.transition(REALIZING, target);
        ctx.performRealizeTask();
    }

    /** Prefetches; the native player confirms with Stopped. */
    static void prefetch(PlayerActions ctx, State target) {
        ctx.transition(PREFETCHING, target);
        ctx.performPrefetchTask();
    }

    /**
     * Starts; the native player confirms with Playing (possibly before this returns). A refused or
     * failed start goes back to Prefetched with a stop event.
     */
    static void start(PlayerActions ctx) {
        ctx.transition(STARTING, STARTED);
        if (!ctx.performStartTask()) {
            ctx.transition(PREFETCHED, PREFETCHED);
            ctx.performStopTask(PlayerActions.STOP_CANCEL_SYNCSTART);
            ctx.performStopCompleteTask();
        }
    }

    /** Asks the native player to stop; target Realized deallocates after the stop. */
    static void stop(PlayerActions ctx, int type, State target) {
        ctx.transition(STOPPING, target);
        ctx.performStopTask(type);
    }

    /** A stop the native player did on its own (end of media, starvation, external stop). */
    static void stopped(PlayerActions ctx, int type) {
        ctx.transition(PREFETCHED, PREFETCHED);
        ctx.performStopTask(type);
        ctx.performStopCompleteTask();
    }

    static void deallocate(PlayerActions ctx) {
        ctx.transition(DEALLOCATING, REALIZED);
        ctx.performDeallocateTask();
    }

    static void deallocated(PlayerActions ctx) {
        ctx.transition(REALIZED, REALIZED);
        ctx.performDeallocateCompleteTask();
    }

    /** Closes from the given step of PlayerActions.performCloseTask on. */
    static void close(PlayerActions ctx, int step) {
        if (step == PlayerActions.CLOSE_STOP_PCE) {
            ctx.transition(CLOSING_STOP, CLOSED);
        } else if (step == PlayerActions.CLOSE_RELEASE_PCE) {
            ctx.transition(CLOSING_RELEASE, CLOSED);
        } else {
            ctx.transition(CLOSED, CLOSED);
        }
        ctx.performCloseTask(step);
    }

    // -- the states

    static class Unrealized extends State {
        Unrealized() {
            super("Unrealized", Controller.Unrealized);
        }

        public void onRealize(PlayerActions ctx) {
            realize(ctx, REALIZED);
        }

        public void onPrefetch(PlayerActions ctx) {
            realize(ctx, PREFETCHED);
        }

        public void onStart(PlayerActions ctx) {
            realize(ctx, STARTED);
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_SHUTDOWN);
        }
    }

    static class Realizing extends State {
        Realizing() {
            super("Realizing", Controller.Realizing);
        }

        public void onRealizeComplete(PlayerActions ctx) {
            State target = ctx.getTargetState();
            ctx.transition(REALIZED, target);
            ctx.performRealizeCompleteTask();
            if (target == PREFETCHED || target == STARTED) {
                prefetch(ctx, target);
            }
        }

        public void onDeallocate(PlayerActions ctx) {
            ctx.transition(REALIZING, UNREALIZED);
            ctx.performUnrealizeTask();
        }

        public void onUnrealizeComplete(PlayerActions ctx) {
            ctx.transition(UNREALIZED, UNREALIZED);
            ctx.performUnrealizeCompleteTask();
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_SHUTDOWN);
        }
    }

    static class Realized extends State {
        Realized() {
            super("Realized", Controller.Realized);
        }

        public void onPrefetch(PlayerActions ctx) {
            prefetch(ctx, PREFETCHED);
        }

        public void onStart(PlayerActions ctx) {
            prefetch(ctx, STARTED);
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_SHUTDOWN);
        }
    }

    static class Prefetching extends State {
        Prefetching() {
            super("Prefetching", Controller.Prefetching);
        }

        /** The native player has the content loaded. */
        public void onNativePlayerStopped(PlayerActions ctx) {
            State target = ctx.getTargetState();
            ctx.transition(PREFETCHED, target);
            ctx.performPrefetchCompleteTask();
            if (target == STARTED) {
                start(ctx);
            }
        }

        public void onStart(PlayerActions ctx) {
            ctx.transition(PREFETCHING, STARTED);
        }

        public void onStop(PlayerActions ctx) {
            ctx.transition(PREFETCHING, PREFETCHED);
        }

        /** The prefetch failed: what it claimed is given back. */
        public void onNativePlayerError(PlayerActions ctx) {
            deallocated(ctx);
        }

        public void onDeallocate(PlayerActions ctx) {
            deallocate(ctx);
        }

        public void onRelease(PlayerActions ctx) {
            deallocate(ctx);
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PCE);
        }
    }

    static class Prefetched extends State {
        Prefetched() {
            super("Prefetched", Controller.Prefetched);
        }

        public void onStart(PlayerActions ctx) {
            start(ctx);
        }

        public void onSyncStart(PlayerActions ctx) {
            ctx.transition(SYNC_WAITING, STARTED);
            ctx.performSyncStartTask();
        }

        public void onSetMediaTime(PlayerActions ctx) {
            ctx.performPositionChangeTask();
        }

        public void onSetRate(PlayerActions ctx) {
            ctx.performRateChangeTask();
        }

        public void onDeallocate(PlayerActions ctx) {
            deallocate(ctx);
        }

        public void onRelease(PlayerActions ctx) {
            deallocate(ctx);
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PCE);
        }

        /** Started by the native side itself. */
        public void onNativePlayerPlaying(PlayerActions ctx) {
            ctx.transition(STARTED, STARTED);
            ctx.performStartCompleteTask();
        }

        /** Released by the native side itself. */
        public void onNativePlayerIdle(PlayerActions ctx) {
            deallocated(ctx);
        }
    }

    /** Waits for the time base to reach the sync-start time. */
    static class SyncWaiting extends State {
        SyncWaiting() {
            super("SyncWaiting", -1);
        }

        public void onSyncStarted(PlayerActions ctx) {
            start(ctx);
        }

        public void onStop(PlayerActions ctx) {
            stopped(ctx, PlayerActions.STOP_CANCEL_SYNCSTART);
        }

        public void onSetMediaTime(PlayerActions ctx) {
            ctx.performPositionChangeTask();
        }

        public void onSetRate(PlayerActions ctx) {
            ctx.performRateChangeTask();
        }

        public void onRelease(PlayerActions ctx) {
            ctx.transition(PREFETCHED, REALIZED);
            ctx.performStopTask(PlayerActions.STOP_CANCEL_SYNCSTART);
            ctx.performStopCompleteTask();
            deallocate(ctx);
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PCE);
        }
    }

    /** Waits for the native player to play. */
    static class Starting extends State {
        Starting() {
            super("Starting", -1);
        }

        public void onNativePlayerPlaying(PlayerActions ctx) {
            ctx.transition(STARTED, STARTED);
            ctx.performStartCompleteTask();
            // a rate of 0 set before the start is kept: the player starts paused
            if (ctx.isClockPaused()) {
                ctx.performPauseTask();
            }
        }

        public void onStop(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_BY_REQUEST, PREFETCHED);
        }

        public void onStopTimeReached(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_TIME_REACHED, PREFETCHED);
        }

        public void onSetMediaTime(PlayerActions ctx) {
            ctx.performPositionChangeTask();
        }

        public void onSetRate(PlayerActions ctx) {
            ctx.performRateChangeTask();
        }

        public void onNativePlayerStopped(PlayerActions ctx) {
            stopped(ctx, PlayerActions.STOP_PCE_ERROR);
        }

        public void onNativePlayerError(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_PCE_ERROR, PREFETCHED);
        }

        public void onNativePlayerEndOfMedia(PlayerActions ctx) {
            stopped(ctx, PlayerActions.STOP_END_OF_MEDIA);
        }

        public void onNativePlayerDataStarved(PlayerActions ctx) {
            stopped(ctx, PlayerActions.STOP_DATA_STARVED);
        }

        public void onRelease(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_BY_REQUEST, REALIZED);
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_STOP_PCE);
        }
    }

    static class Started extends State {
        Started(String name) {
            super(name, Controller.Started);
        }

        public void onStop(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_BY_REQUEST, PREFETCHED);
        }

        public void onStopTimeReached(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_TIME_REACHED, PREFETCHED);
        }

        public void onSetMediaTime(PlayerActions ctx) {
            ctx.performPositionChangeTask();
        }

        /** Rate 0 pauses; the native player confirms with Paused. */
        public void onSetRate(PlayerActions ctx) {
            if (ctx.isClockPaused()) {
                ctx.performPauseTask();
            } else {
                ctx.performRateChangeTask();
            }
        }

        public void onNativePlayerPaused(PlayerActions ctx) {
            ctx.transition(PAUSED, STARTED);
            ctx.performPauseCompleteTask();
        }

        /** Stopped by the native side itself. */
        public void onNativePlayerStopped(PlayerActions ctx) {
            stopped(ctx, PlayerActions.STOP_PCE_ERROR);
        }

        public void onNativePlayerError(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_PCE_ERROR, PREFETCHED);
        }

        public void onNativePlayerEndOfMedia(PlayerActions ctx) {
            stopped(ctx, PlayerActions.STOP_END_OF_MEDIA);
        }

        public void onNativePlayerDataStarved(PlayerActions ctx) {
            stopped(ctx, PlayerActions.STOP_DATA_STARVED);
        }

        public void onRelease(PlayerActions ctx) {
            stop(ctx, PlayerActions.STOP_BY_REQUEST, REALIZED);
        }

        public void onClose(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_STOP_PCE);
        }
    }

    /** Started at rate 0. */
    static class Paused extends Started {
        Paused() {
            super("Paused");
        }

        /** A rate other than 0 unpauses; the native player confirms with Playing. */
        public void onSetRate(PlayerActions ctx) {
            if (!ctx.isClockPaused()) {
                ctx.performUnpauseTask();
            }
        }

        public void onNativePlayerPaused(PlayerActions ctx) {
            ignore("onNativePlayerPaused");
        }

        public void onNativePlayerPlaying(PlayerActions ctx) {
            ctx.transition(STARTED, STARTED);
            ctx.performUnpauseCompleteTask();
        }
    }

    /** Waits for the native player to stop; target Realized deallocates next. */
    static class Stopping extends State {
        Stopping() {
            super("Stopping", -1);
        }

        public void onNativePlayerStopped(PlayerActions ctx) {
            State target = ctx.getTargetState();
            ctx.transition(PREFETCHED, target);
            ctx.performStopCompleteTask();
            if (target == REALIZED) {
                deallocate(ctx);
            }
        }

        public void onNativePlayerError(PlayerActions ctx) {
            onNativePlayerStopped(ctx);
        }

        /** Released on the way: the stop is reported, then the deallocation. */
        public void onNativePlayerIdle(PlayerActions ctx) {
            ctx.transition(PREFETCHED, REALIZED);
            ctx.performStopCompleteTask();
            deallocated(ctx);
        }

        public void onRelease(PlayerActions ctx) {
            ctx.transition(STOPPING, REALIZED);
        }

        /** The stop is on its way already; the close goes on from it. */
        public void onClose(PlayerActions ctx) {
            ctx.transition(CLOSING_STOP, CLOSED);
        }
    }

    /** Waits for the native player to release the content. */
    static class Deallocating extends State {
        Deallocating() {
            super("Deallocating", -1);
        }

        public void onNativePlayerIdle(PlayerActions ctx) {
            deallocated(ctx);
        }

        public void onNativePlayerError(PlayerActions ctx) {
            deallocated(ctx);
        }

        /** The release is on its way already; the close goes on from it. */
        public void onClose(PlayerActions ctx) {
            ctx.transition(CLOSING_RELEASE, CLOSED);
        }
    }

    static class ClosingStop extends State {
        ClosingStop() {
            super("ClosingStop", -1);
        }

        public void onNativePlayerStopped(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PCE);
        }

        public void onNativePlayerError(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PCE);
        }

        public void onNativePlayerIdle(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PLAYBACK_RIGHTS);
        }
    }

    static class ClosingRelease extends State {
        ClosingRelease() {
            super("ClosingRelease", -1);
        }

        public void onNativePlayerIdle(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PLAYBACK_RIGHTS);
        }

        public void onNativePlayerError(PlayerActions ctx) {
            close(ctx, PlayerActions.CLOSE_RELEASE_PLAYBACK_RIGHTS);
        }
    }

    /**
     * Final: every trigger is ignored. Code 0 lies below every Controller state, as a closed
     * controller of the old stack reports.
     */
    static class Closed extends State {
        Closed() {
            super("Closed", 0);
        }
    }
}
