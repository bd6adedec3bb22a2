/*
 * Implements the JMF Clock, Controller and Player calls as a front that checks and routes each
 * request. Nearly every public call first checks the closed flag, then checks the state code
 * against the ordered Controller constants, and hands the actual work to the shared PlayerContext,
 * reading or setting time values in SimpleClock. Events go out through PlayerListenerManager, and
 * controls come from ControlFactory. Blocking calls (close, deallocate, stop, release) register a
 * temporary listener, ask the context to act, wait for the expected event or transition, and
 * remove the listener in a finally block. Subclasses supply data-source validation, stop-time
 * registration and player unregistration.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;

import java.io.IOException;

import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.MediaLocator;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.StopTimeSetError;
import javax.media.Time;

import org.bluray.net.BDLocator;
import org.dvb.application.AppID;

/**
 * Base player class implementing the <code>javax.media</code> Clock, Controller and Player interfaces.
 * 
 */
public abstract class AbstractPlayer implements javax.media.Clock, javax.media.Controller, javax.media.Player
{
    /** For debugging. */
    final String ENTNAME = getClass().getName();

    /** Timeout (in ms.) used when waiting for an expected event. */
    protected static final long TIMEOUT = 10000;

    /** Holds player state, so it can intercept and handle the player control methods. */
    public final PlayerContext context;

    /** For sending control events. */
    protected final PlayerListenerManager listenerManager;

    /** For getting controls. */
    protected final ControlFactory controlFactory;

    /** Handles the clock-related player methods. */
    protected final SimpleClock clock;

    /** Ensures that the player is closed only once. */
    private boolean closed;

    /** Synchronizes threads on the player. */
    private final Object LOCK = new Object();

    /** Counter, to uniquely identify players. */
    private static int uidCounter = 100;

    /**
     * Guards the static uidCounter shared by every instance, since players can be constructed on
     * different threads; it is separate from the per-instance LOCK that guards closed.
     */
    private static final Object STATIC_LOCK = new Object();

    /** Number used to uniquely identify this player, mainly for debugging. */
    private final int uid;

    /**
     * Constructor.
     */
    public AbstractPlayer(PlayerContext context, SimpleClock clock, ControlFactory controlFactory,
            PlayerListenerManager listenerManager)
    {
        this.closed = false;
        // The counter is read and then incremented under STATIC_LOCK, so the first player built
        // gets uid 100 and the next gets 101.
        this.uid = this.generateUID();

        this.context = context;
        this.clock = clock;
        this.controlFactory = controlFactory;
        this.listenerManager = listenerManager;
        // The field initializer sets appId to null before this constructor body runs, so this
        // assignment is the value getAppID later returns; it is taken once, at construction.
        appId = AppInfo.getAppId();
    }

    /**
     * @see javax.media.Controller#addController(javax.media.Controller)
     */
    public final void addController(javax.media.Controller newController) throws IncompatibleTimeBaseException
    {
        // A closed player ignores the call; isClosed also logs a warning each time it reports
        // true.
        if (isClosed())
        {
            return;
        }
        // State codes are ordered ints, so below Realized means Unrealized or Realizing.
        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("addController() invoked on an Unrealized " + toString());
        }

        if (clock.isStarted())
        {
            throw new ClockStartedError("addController() invoked on a Started " + toString());
        }

        // Any call that passes both checks ends in this exception, so the player never takes on
        // another controller.
        throw new IncompatibleTimeBaseException("see MHP 11.4.2.6");
    }

    /**
     * @see javax.media.Controller#getControlPanelComponent()
     */
    public final java.awt.Component getControlPanelComponent()
    {
        if (isClosed())
        {
            return null;
        }
        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("getControlPanelComponent() invoked on an Unrealized " + toString());
        }

        // Once realized, the result is always null; there is no control panel.
        return null;
    }

    /**
     * @see javax.media.Controller#getGainControl()
     *
     */
    public GainControl getGainControl()
    {
        if (isClosed())
        {
            return null;
        }
        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("getGainControl() invoked on an Unrealized " + toString());
        }
        // Goes through getControl, so the result is whatever ControlFactory returns for that type
        // name. A null result passes the cast, and any other non-GainControl result would fail it.
        return (GainControl) getControl("org.bluray.media.OverallGainControl");
    }

    /**
     * @see javax.media.Controller#getVisualComponent()
     */
    public final java.awt.Component getVisualComponent()
    {
        if (isClosed())
        {
            return null;
        }

        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("getVisualComponent() invoked on an Unrealized " + toString());
        }

        // As with the control panel, a realized player reports no visual component.
        return null;
    }

    /**
     * @see javax.media.Controller#removeController(javax.media.Controller)
     */
    public final void removeController(javax.media.Controller oldController)
    {
        if (isClosed())
        {
            return;
        }

        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("removeController() invoked on an Unrealized " + toString());
        }

        // Only the preconditions are enforced, because addController never adds anything that
        // could be removed.
        if (clock.isStarted())
        {
            throw new ClockStartedError("removeController() invoked on a Started " + toString());
        }
    }

    /**
     * @see javax.media.Controller#start()
     */
    public final void start()
    {
        Log.debug(this.ENTNAME, "start() invoked on " + this.toString());
        if (isClosed())
        {
            return;
        }
        // No state check here: the context decides how to move from the current state toward
        // Started, and this call does not wait.
        context.onStart();
    }

    /**
     * @see javax.media.Controller#addControllerListener(javax.media.ControllerListener)
     */
    public final void addControllerListener(javax.media.ControllerListener listener)
    {
        if (isClosed())
        {
            return;
        }
        // These application listeners stay registered until removeListeners clears them at the end
        // of close.
        listenerManager.addListener(listener);
    }

    /**
     * @see javax.media.Controller#close()
     */
    public final void close()
    {
        Log.debug(this.ENTNAME, "close() invoked on " + this.toString());
        // setClosed sets the flag and returns its old value under LOCK, so only the first close
        // goes on; a second or concurrent close returns here. From this point every guarded method
        // returns early, even while this close is still waiting.
        if (setClosed())
        {
            return;
        }

        // The subclass's stop-time registration is dropped before the context is told to close.
        unregisterStopTime();

        Class eventClass;

        eventClass = javax.media.ControllerClosedEvent.class;

        // The blocker is added before context.onClose() so a ControllerClosedEvent posted during
        // that call is not missed; as a controller listener it gets the event after the
        // application's listeners, before the listeners are removed below.
        ControllerEventBlocker listener = new ControllerEventBlocker(eventClass);
        listenerManager.addListener(listener);
        try
        {
            context.onClose();
            // A null result is taken as the event never arriving; close then only logs a warning
            // and still finishes the teardown in finally.
            javax.media.ControllerEvent event = listener.waitForEvent();
            if (event == null)
            {
                Log.warning(this.ENTNAME, this.toString() + ": expected ControllerClosedEvent not received");
            }
            else
            {
                Log.debug(this.ENTNAME, "close() succeeded on " + this.toString());
            }
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt status that the wait cleared, so the caller's thread can
            // still see it.
            Thread.currentThread().interrupt();
            Log.debug(this.ENTNAME, "interrupted");
        }
        finally
        {
            // Runs on every path: all listeners are removed before the subclass unregisters the
            // player, so none of them gets later events.
            listenerManager.removeListeners();
            unregisterPlayer();
        }
    }

    /**
     * @see javax.media.Controller#deallocate()
     */
    public final void deallocate()
    {
        Log.debug(this.ENTNAME, "deallocate() invoked on " + this.toString());
        if (isClosed())
        {
            return;
        }

        int state = context.getStateCode();

        if (clock.isStarted())
        {
            throw new ClockStartedError("deallocate() invoked on a Started " + toString());
        }

        // At Realized or below there is nothing to release, so only a DeallocateEvent is posted,
        // with equal previous and current states; for example, a Realized player posts one with
        // both set to Realized and no transition happens.
        if (state <= javax.media.Controller.Realized)
        {
            listenerManager.postEvent(new javax.media.DeallocateEvent(this, context.getStateCode(), context
                    .getStateCode(), context.getTargetStateCode(), clock.getMediaTime()));
            return;
        }

        // post internal listener
        TransitionEventListener listener = new TransitionEventListener();
        // Registered before onDeallocate so the move back to Realized is not posted before anyone
        // is listening; the wait below lasts at most TIMEOUT (10000 ms), and the method returns
        // afterwards whatever the outcome.
        listenerManager.addInternalListener(listener);
        try
        {
            context.onDeallocate();
            listener.waitForTransitionEvent(javax.media.Controller.Realized, TIMEOUT);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            Log.debug(this.ENTNAME, "interrupted");
        }
        finally
        {
            // Removal is in finally so an interrupted or timed-out wait does not leave the
            // listener attached.
            listenerManager.removeInternalListener(listener);
        }
    }

    /**
     * @see javax.media.Controller#getControl(java.lang.String)
     */
    public final javax.media.Control getControl(String type)
    {
        if (isClosed())
        {
            return null;
        }
        // Every lookup goes to the factory with this player passed in; nothing is cached here.
        return controlFactory.getControl(this, type);
    }

    /**
     * @see javax.media.Controller#getControls()
     */
    public final javax.media.Control[] getControls()
    {
        if (isClosed())
        {
            return null;
        }
        return controlFactory.getControls(this);
    }

    /**
     * @see javax.media.Controller#getStartLatency()
     */
    public final Time getStartLatency()
    {
        if (isClosed())
        {
            return null;
        }
        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("getStartLatency() invoked on an Unrealized " + this.toString());
        }
        // Once realized, the answer is always LATENCY_UNKNOWN.
        return javax.media.Controller.LATENCY_UNKNOWN;
    }

    /**
     * @see javax.media.Controller#getState()
     */
    public final int getState()
    {
        // Unlike most calls, getState and getTargetState have no closed check and no warning; they
        // report whatever the context holds.
        return context.getStateCode();
    }

    /**
     * @see javax.media.Controller#getTargetState()
     */
    public final int getTargetState()
    {
        return context.getTargetStateCode();
    }

    /**
     * @see javax.media.Controller#prefetch()
     */
    public final void prefetch()
    {
        Log.debug(this.ENTNAME, "prefetch() invoked on " + this.toString());
        if (isClosed())
        {
            return;
        }
        // Prefetching returns without doing anything, so no second request is queued.
        int current = context.getStateCode();

        // already prefetching: nothing to do
        if (current == javax.media.Controller.Prefetching)
        {
            return;
        }
        else if (current >= javax.media.Controller.Prefetched)
        {
            // At Prefetched or Started nothing more is needed, so the completion event is reposted
            // with equal previous and current states; for example, a Started player posts a
            // PrefetchCompleteEvent from Started to Started.
            listenerManager.postEvent(new javax.media.PrefetchCompleteEvent(this, context.getStateCode(), context
                    .getStateCode(), context.getTargetStateCode()));
        }
        else
        {
            // Unrealized, Realizing and Realized reach here; the context carries out the
            // transition, and this call returns without waiting for it.
            context.onPrefetch();
        }
    }

    /**
     * @see javax.media.Controller#realize()
     */
    public final void realize()
    {
        Log.debug(this.ENTNAME, "realize() invoked on " + this.toString());
        if (isClosed())
        {
            return;
        }
        int current = context.getStateCode();
        // While realizing, the call is ignored. From
        // Realized upward, only a RealizeCompleteEvent is reposted.
        if (current == javax.media.Controller.Realizing)
        {
            return;
        }
        else if (current >= javax.media.Controller.Realized)
        {
            // Same pattern as prefetch: a realized, prefetching, prefetched or started player only
            // gets a RealizeCompleteEvent naming its current state twice.
            listenerManager.postEvent(new javax.media.RealizeCompleteEvent(this, context.getStateCode(), context
                    .getStateCode(), context.getTargetStateCode()));
        }
        else
        {
            // With the ordered state codes, only an Unrealized player reaches onRealize.
            context.onRealize();
        }
    }

    /**
     * @see javax.media.Controller#removeControllerListener(javax.media.ControllerListener)
     */
    public final void removeControllerListener(javax.media.ControllerListener listener)
    {
        if (isClosed())
        {
            return;
        }

        listenerManager.removeListener(listener);
    }

    /**
     * @see javax.media.Clock#getMediaNanoseconds()
     */
    public final long getMediaNanoseconds()
    {
        if (isClosed())
        {
            // A closed player reports 0 here, while getMediaTime below has no closed check and
            // always asks the clock.
            return 0;
        }
        return clock.getMediaNanoseconds();
    }

    /**
     * @see javax.media.Clock#getMediaTime()
     */
    public final Time getMediaTime()
    {
        return clock.getMediaTime();
    }

    /**
     * @see javax.media.Clock#getRate()
     */
    public final float getRate()
    {
        if (isClosed())
        {
            return 0F;
        }
        return clock.getRate();
    }

    /**
     * @see javax.media.Clock#getStopTime()
     */
    public final Time getStopTime()
    {
        if (isClosed())
        {
            // A closed player reports Clock.RESET rather than null, so callers comparing against
            // RESET still work.
            return javax.media.Clock.RESET;
        }
        return clock.getStopTime();
    }

    /**
     * @see javax.media.Clock#getSyncTime()
     */
    public final Time getSyncTime()
    {
        if (isClosed())
        {
            return null;
        }
        return clock.getSyncTime();
    }

    /**
     * @see javax.media.Clock#getTimeBase()
     */
    public final javax.media.TimeBase getTimeBase()
    {
        if (isClosed())
        {
            return null;
        }
        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("getTimeBase() invoked on an Unrealized " + toString());
        }
        return clock.getTimeBase();
    }

    /**
     * @see javax.media.Clock#mapToTimeBase(javax.media.Time)
     */
    public final Time mapToTimeBase(Time mediaTime) throws ClockStoppedException
    {
        if (isClosed())
        {
            return null;
        }
        // Mapping is only allowed while the clock runs; the state code is not consulted.
        if (!clock.isStarted())
        {
            throw new ClockStoppedException("mapToTimeBase() invoked on an Stopped " + toString());
        }
        return clock.mapToTimeBase(mediaTime);
    }

    /**
     * @see javax.media.Clock#setMediaTime(javax.media.Time)
     */
    public final void setMediaTime(Time time)
    {
        if (isClosed())
        {
            return;
        }
        // Logged after the closed check, so calls on a closed player leave only the isClosed
        // warning.
        Log.debug(this.ENTNAME, "setMediaTime(time=" + time + ") invoked on " + this.toString());
        if (this.getState() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("setMediaTime() invoked on an Unrealized " + toString());
        }

        context.onSetMediaTime(time);
        // The event carries the time that was asked for, not a value read back from the clock
        // after the context applied it.
        listenerManager.postEvent(new javax.media.MediaTimeSetEvent(this, time));
    }

    /**
     * @see javax.media.Clock#setRate(float)
     */
    public final float setRate(float rate)
    {
        if (isClosed())
        {
            return 0F;
        }
        Log.debug(this.ENTNAME, "setRate(rate=" + rate + ") enter" + this.toString());
        int state = this.getState();
        float currentRate = clock.getRate();
        float closestRate;

        if (state < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("setRate() invoked on an Unrealized " + toString());
        }

        // The requested rate is first snapped by the context; if it matches the current clock
        // rate, the method returns at once with no event. For example, current 1.0 and a request
        // the context maps to 1.0 returns 1.0 unchanged.
        closestRate = context.getClosestSupportedRate(rate);

        if (currentRate == closestRate)
        {
            return currentRate;
        }

        // The context handles the rate from Prefetched upward, except a zero rate, which it only
        // handles when Started. For example, rate 0 while Prefetched takes the clock branch
        // below.
        if (state >= javax.media.Controller.Prefetched && (closestRate != 0 || state == javax.media.Controller.Started))
        {
            Log.debug(this.ENTNAME, "setRate(rate=" + rate + ") Setting rate on context");
            context.onSetRate(closestRate);
            Log.debug(this.ENTNAME, "setRate(rate=" + rate + ") exit" + this.toString());
            // On the context path this method posts no RateChangeEvent itself.
            return closestRate;
        }
        else
        {
            Log.debug(this.ENTNAME, "setRate(rate=" + rate + ") Setting rate on clock since controller < Started");
            clock.setRate(closestRate);
            // On the clock path, the event reports the rate read back from the clock after setting
            // it.
            listenerManager.postEvent(new javax.media.RateChangeEvent(this, clock.getRate()));
            return closestRate;
        }
    }

    /**
     * @see javax.media.Clock#setStopTime(javax.media.Time)
     */
    public final void setStopTime(Time newStopTime)
    {
        if (isClosed())
        {
            return;
        }

        if (context.getStateCode() < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("setStopTime() invoked on an Unrealized " + toString());
        }

        // The check compares against Clock.RESET by reference. While started, a stop time can only
        // be set when the current one is RESET, otherwise StopTimeSetError is thrown.
        if (clock.isStarted() && clock.getStopTime() != javax.media.Clock.RESET)
        {
            throw new StopTimeSetError("stop time already set");
        }

        // Order matters: the clock takes the new stop time, listeners are told, and only then does
        // the subclass register it.
        clock.setStopTime(newStopTime);
        listenerManager.postEvent(new javax.media.StopTimeChangeEvent(this, newStopTime));

        registerStopTime(newStopTime);
    }

    /**
     * @see javax.media.Clock#setTimeBase(javax.media.TimeBase)
     */
    public final void setTimeBase(javax.media.TimeBase newTimeBase) throws IncompatibleTimeBaseException
    {
        if (isClosed())
        {
            return;
        }

        int state = context.getStateCode();
        if (state < javax.media.Controller.Realized)
        {
            throw new NotRealizedError("setTimeBase() invoked on an Unrealized " + toString());
        }
        // Only the state code is tested here, so Realized, Prefetching and Prefetched are accepted
        // and Started is rejected.
        if (state > javax.media.Controller.Prefetched)
        {
            throw new ClockStartedError("setTimeBase() invoked on a Started " + toString());
        }
        // The method body throws no IncompatibleTimeBaseException itself, so the declared
        // exception can only come from this clock call.
        clock.setTimeBase(newTimeBase);
    }

    /**
     * @see javax.media.Clock#stop()
     */
    public final void stop()
    {
        Log.debug(this.ENTNAME, "stop() invoked on " + this.toString());
        if (isClosed())
        {
            return;
        }

        // Runs on both paths, so any stop time is dropped before stopping.
        unregisterStopTime();
        if (!clock.isStarted())
        {
            context.onStop();
            // When the clock is not running, the context is told to stop and a StopByRequestEvent
            // is posted at once, with no wait, using the previous state the context reports
            // afterwards.
            listenerManager.postEvent(new javax.media.StopByRequestEvent(this, context.getPrevStateCode(), context
                    .getStateCode(), context.getTargetStateCode(), clock.getMediaTime()));
            return;
        }

        TransitionEventListener listener = new TransitionEventListener();
        listenerManager.addInternalListener(listener);
        try
        {
            context.onStop();
            // When running, the call blocks until the transition to Prefetched is seen or TIMEOUT
            // passes.
            listener.waitForTransitionEvent(javax.media.Controller.Prefetched, TIMEOUT);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            Log.debug(this.ENTNAME, "interrupted");
        }
        finally
        {
            listenerManager.removeInternalListener(listener);
        }
    }

    /**
     * @see javax.media.Clock#syncStart(javax.media.Time)
     */
    public final void syncStart(Time at)
    {
        if (isClosed())
        {
            return;
        }
        int state = context.getStateCode();
        if (state < javax.media.Controller.Prefetched)
        {
            // Prefetched or Started passes this check, and the started-clock check below then
            // rejects a running clock.
            throw new NotPrefetchedError("syncStart() invoked on a non-Prefetched " + toString());
        }
        if (clock.isStarted())
        {
            throw new ClockStartedError("syncStart() invoked on a Started " + toString());
        }
        // The time-base time is handed to the context unchanged; this call does not wait for
        // Started.
        context.onSyncStart(at);
    }

    // Player fields

    /** The appID used to create this player. */
    protected AppID appId = null;

    /**
     * @see javax.media.Player#getDuration()
     */
    public final Time getDuration()
    {
        if (isClosed())
        {
            return null;
        }
        // Duration is read from the data source stored by setSource through the context.
        return context.getDataSource().getDuration();
    }

    /**
     * Gets the application ID used to create this player.
     */
    public AppID getAppID()
    {
        // No closed check, so the creating application's ID stays readable after close.
        return appId;
    }

    /**
     * @see javax.media.Player#setSource(javax.media.protocol.DataSource)
     */
    public final void setSource(javax.media.protocol.DataSource source) throws IOException, IncompatibleSourceException
    {

        if (isClosed())
        {
            return;
        }
        // A null source is rejected, and a source can be set only once; any later call throws,
        // even with the same source.
        if (source == null)
        {
            throw new IncompatibleSourceException("'null' source on " + toString());
        }
        else if (context.getDataSource() != null)
        {
            throw new IncompatibleSourceException("source has already been set for" + toString());
        }

        // The subclass validates first and derives the BDLocator; if it throws, the context keeps
        // no data source and a later call may try again.
        BDLocator bdLocator = validateDataSource(source);
        context.setDataSource(source, bdLocator);
    }

    /**
     * Validates the data sources and performs player-specific tasks.
     */
    protected abstract BDLocator validateDataSource(javax.media.protocol.DataSource dataSource)
            throws IncompatibleSourceException;

    /**
     * Adds an internal listener.
     */
    protected void addInternalListener(javax.media.ControllerListener listener)
    {
        if (isClosed())
        {
            return;
        }
        // Internal listeners are kept apart from application listeners by the manager; the
        // blocking calls above use them to await transitions.
        listenerManager.addInternalListener(listener);
    }

    /**
     * Removes an internal listener.
     */
    protected void removeInternalListener(javax.media.ControllerListener listener)
    {
        // No closed check, so cleanup code can still remove an internal listener after close.
        listenerManager.removeInternalListener(listener);
    }

    /**
     * Gets the data source.
     */
    protected javax.media.protocol.DataSource getDataSource()
    {
        if (isClosed())
        {
            return null;
        }
        return context.getDataSource();
    }

    /**
     * Sends a ControllerEvent.
     */
    protected void postEvent(javax.media.ControllerEvent event)
    {
        if (isClosed())
        {
            return;
        }
        listenerManager.postEvent(event);
    }

    /** Releases this object's resources. */
    protected void release()
    {
        // Below Prefetching there is nothing to release, so the call returns at once; it does not
        // check the closed flag.
        if (context.getStateCode() < javax.media.Controller.Prefetching)
        {
            return;
        }
        TransitionEventListener listener = new TransitionEventListener();
        listenerManager.addInternalListener(listener);
        try
        {
            context.onRelease();
            // Waits at most TIMEOUT for the move back to Realized, with the same finally cleanup
            // as deallocate.
            listener.waitForTransitionEvent(javax.media.Controller.Realized, TIMEOUT);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            Log.debug(this.ENTNAME, "interrupted");
        }
        finally
        {
            listenerManager.removeInternalListener(listener);
        }
    }

    /**
     * Converts a MediaLocator object into a BDLocator object.
     */
    protected BDLocator convertToBDLocator(MediaLocator locator)
    {
        if (locator == null)
        {
            // A null locator gives null, and so does one that BDLocator rejects (after a warning);
            // callers must handle both.
            return null;
        }
        try
        {
            return new BDLocator(locator.toExternalForm());
        }
        catch (org.davic.net.InvalidLocatorException e)
        {
            Log.warning(this.ENTNAME, "cannot convert MediaLocator to BDLocator; " + locator);
            return null;
        }
    }

    /**
     * Sets the media time position, posting a MediaTimePositionChangedEvent.
     */
    protected Time setMediaTimePosition(Time position)
    {
        if (isClosed())
        {
            return null;
        }

        Class eventClass;

        eventClass = javax.media.MediaTimeSetEvent.class;
        ControllerEventBlocker listener = new ControllerEventBlocker(eventClass);

        listenerManager.addInternalListener(listener);
        try
        {
            // Any exception from the context is logged and swallowed; the position event below is
            // still posted.
            context.onSetMediaTime(position);
        }
        catch (Exception ex)
        {
            Log.error(this.ENTNAME, "Exception during onSetMediaTime");
        }
        finally
        {
            listenerManager.removeInternalListener(listener);
        }
        // The event carries the clock's media time after the set, along with the context's
        // previous, current and target states.
        listenerManager.postEvent(new org.davic.media.MediaTimePositionChangedEvent(this, context.getPrevStateCode(),
                context.getStateCode(), context.getTargetStateCode(), clock.getMediaTime()));
        // Returns the requested position as given, not the clock's resulting time.
        return position;
    }

    /**
     * Registers the stop time.
     */
    protected abstract void registerStopTime(Time stopTime);

    /** Unregisters the stop time. */
    protected abstract void unregisterStopTime();

    /** Unregisters this player. */
    protected abstract void unregisterPlayer();

    /**
     * Checks the closed state.
     * 
     * @return true if close() has already been called on this player.
     **/
    protected boolean isClosed()
    {
        synchronized (LOCK)
        {
            if (closed)
            {
                // Every guarded call on a closed player logs this warning, so a closed player in
                // active use can log often.
                Log.warning(this.ENTNAME, "method invoked on closed " + this.toString());
            }
            return closed;
        }
    }

    /**
     * Sets the closed state.
     * 
     * @return closed flag state prior to this method invocation.
     **/
    protected boolean setClosed()
    {

        synchronized (LOCK)
        {
            boolean wasClosed = closed;
            // Nothing in this class sets closed back to false, so a closed player stays closed.
            closed = true;
            if (wasClosed)
            {
                Log.warning(this.ENTNAME, "method invoked on closed " + this.toString());
            }
            return wasClosed;
        }
    }

    /**
     * Gets the next UID.
     * 
     * @return the UID.
     */
    private int generateUID()
    {
        synchronized (STATIC_LOCK)
        {
            // Post-increment returns the current value before bumping the shared counter.
            return uidCounter++;
        }
    }

    /**
     * Gets the UID for this player.
     * 
     * @return the UID for this player.
     */
    protected int getUID()
    {
        // The uid is fixed at construction and is unique among players created in this runtime.
        return uid;
    }
}
