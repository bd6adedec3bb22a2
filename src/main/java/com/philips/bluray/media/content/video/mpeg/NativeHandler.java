package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.NativeHandlerCallback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerActionTimedOutException;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.MediaProperties;
import com.philips.bluray.media.util.NativeHelper;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.media.Player;

/**
 * Singleton bridge between the player code and the native PCE layer. Every action makes a native
 * request, then blocks the calling thread until the matching native event arrives through one of
 * the listener methods below, or until a per-action timeout runs out.
 */
public class NativeHandler implements NativeHandlerWrapper,
                                      PlayerRateNativeEventListener,
                                      PlayerStateNativeEventListener,
                                      EndOfMediaNativeEventListener,
                                      PositionChangedNativeEventListener,
                                      DataStarvedNativeEventListener {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private final String ENTNAME =
        this.getClass().getName();

    /**
     * Each timeout is read once, at class load, as an int and widened to long. A value of zero or
     * less skips the wait loop entirely, so that action always ends in
     * PlayerActionTimedOutException.
     */
    private static final long SETPLAYLIST_TIMEOUT =
        MediaProperties.getIntProperty("pce_SETPLAYLIST_TIMEOUT"); // milliseconds
    private static final long PLAY_TIMEOUT =
        MediaProperties.getIntProperty("pce_PLAY_TIMEOUT");        // milliseconds
    private static final long STOP_TIMEOUT =
        MediaProperties.getIntProperty("pce_STOP_TIMEOUT");        // milliseconds
    private static final long RELEASE_TIMEOUT =
        MediaProperties.getIntProperty("pce_RELEASE_TIMEOUT");     // milliseconds
    private static final long SETMEDIATIME_TIMEOUT =
        MediaProperties.getIntProperty("pce_SETMEDIATIME_TIMEOUT");// milliseconds
    private static final long PAUSE_TIMEOUT =
        MediaProperties.getIntProperty("pce_PAUSE_TIMEOUT");       // milliseconds
    private static final long SETRATE_TIMEOUT =
        MediaProperties.getIntProperty("pce_SETRATE_TIMEOUT");     // milliseconds
    private static final long UNPAUSE_TIMEOUT =
        MediaProperties.getIntProperty("pce_UNPAUSE_TIMEOUT");       // milliseconds

    /**
     * Created lazily and only under instanceLock, so concurrent first calls still yield one
     * instance.
     */
    private static NativeHandler instance = null;
    private static final Object instanceLock = new Object();

    /**
     * Returns the only instance of this <code>NativeHandler</code>
     * that should exist in the VM.
     *
     * @return the only instance of this <code>NativeHandler</code>
     *         that should exist in the VM
     */
    public static NativeHandler getInstance() {
       synchronized (instanceLock) {
          if (instance == null) {
             instance = new NativeHandler();
             // Only whether the property is present is checked, never its value. Listener
             // registration happens only here, once, when the instance is first created.
             if (((String) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return System.getProperty("philips.bluray.useOldVideoMpegPlayer");
                    }
                })) != null) {
                PlayerStateListenerManagerFactory.getInstance().getListenerManager().addListener(
                    instance);
                PlayerRateListenerManagerFactory.getInstance().getListenerManager().addListener(
                    instance);
                PositionChangedListenerManagerFactory.getInstance().getListenerManager().addListener(
                    instance);
                EndOfMediaListenerManagerFactory.getInstance().getListenerManager().addListener(
                    instance);
                DataStarvedListenerManagerFactory.getInstance().getListenerManager().addListener(
                    instance);
             }
          }
          return instance;
       }
    }

    // Lock to be owned while calling any action in the native ME layer. This serializes all
    // requests to the PCE, while leaving the request mechanism asynchronous. The pceLock is
    // always taken before the stateEventLock, rateEventLock or positionEventLock.
    private final Object pceLock = new Object();

    // Lock to be used for synchronizing on the 'stateEvent' field. This field is used to transfer
    // the event object as it was dispatched by the PCE from the notification listener to a requesting
    // thread (who invoked 'SetPlayList', 'Play', 'Stop', 'Release', 'Pause' or 'Unpause').
    //
    private final Object stateEventLock   = new Object();
    /**
     * PCE state codes as used in this class: 0 NONE, 1 STOP, 2 PAUSED, 3 PLAY, 4 CLOSED. Read and
     * written only under stateEventLock.
     */
    private int pceState               = 0;
    private boolean waitingForStateChange = false;
    /**
     * The state code the current requester expects. It matters only while waitingForStateChange is
     * true.
     */
    private int waitingForState           = -1;
    private PlayerStateNativeEvent stateEvent = null;


    public void setPlayList(int playListId,
                            NativeHandlerCallback cb) throws PlayerActionException{

       // Lock order is pceLock, then an event lock, then queueLock. The listeners never take
       // pceLock, and they take queueLock only as the innermost lock.
       synchronized (pceLock) {
          synchronized (stateEventLock) {
             // Drops any event left from an earlier request, so only an event delivered during
             // this wait counts.
             this.stateEvent = null;

             Log.debug(ENTNAME, "calling SetPlayList " + playListId);
             // The native call is made while stateEventLock is held. stateChanged cannot hand over
             // an event until wait() releases the lock, so an event raised during the call is not
             // lost before the wait starts.
             int result = getNativeHandlerWrapper().nativeSetPlayList(playListId);


             if (result != 0) {
                Log.debug(ENTNAME, "SetPlayList failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(result, "SetPlayList action failed");
             }

             // Wait for a state event returned by the PCE
             this.waitingForStateChange = true;
             this.waitingForState = 1; // STATE_STOP
             try {
                long start = System.currentTimeMillis();
                // The deadline is fixed once. For example, start 1000 and timeout 500 give end
                // 1500; a wake-up at 1200 with no event waits another 300.
                long end = start + SETPLAYLIST_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                // Loops because wait() can return early without an event. The remaining time is
                // recomputed after each wake-up.
                while ( (this.stateEvent == null) && (waitTime > 0) ) {
                   stateEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "SetPlayList call interrupted");
             }
             // Cleared before the result is checked, so an event that arrives later is no longer
             // handed to this thread.
             this.waitingForStateChange = false;

             if (this.stateEvent == null) {
                Log.info(ENTNAME, "SetPlayList timed out");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("setPlayList action failed, timeout while waiting for event");
             }
             this.stateEvent = null;
             Log.debug(ENTNAME, "SetPlayList success");
             if (cb != null){
                 cb.onSuccess(null);
             }

             // Releases the listener thread that is blocked in stateChanged. This runs after the
             // callback, so the listener returns only once the requester has finished. Leaving out
             // this step after a delivered event would keep the listener thread blocked.
             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }
          }
       }
    }



    public void play(NativeHandlerCallback cb) throws PlayerActionException{

       synchronized (pceLock) {
          synchronized (stateEventLock) {
             this.stateEvent = null;

             Log.debug(ENTNAME, "calling Play");
             int result = getNativeHandlerWrapper().nativePlay();


             if (result != 0) {
                Log.debug(ENTNAME, "Play failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }

                throw new PlayerActionFailedException(result, "play action failed");
             }

             // Wait for a state event returned by the PCE
             this.waitingForStateChange = true;
             this.waitingForState = 3; // STATE_PLAY
             try {
                long start = System.currentTimeMillis();
                long end = start + PLAY_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                while ( (this.stateEvent == null) && (waitTime > 0) ) {
                   stateEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "Play call interrupted");
             }
             this.waitingForStateChange = false;

             // stateChanged hands a CLOSED event to any waiter whatever state it expects. Only
             // play() rejects that event here; the other state actions accept any delivered event.
             if ((this.stateEvent == null) ||
                 (this.stateEvent.getState() == 4)) { // STATE_CLOSED
                Log.debug(ENTNAME, "play() failed, cancelled or timeout");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("play action failed, cancelled or timeout while waiting for event");
             }
             this.stateEvent = null;
             Log.debug(ENTNAME, "Play success");
             if (cb != null){
                 cb.onSuccess(null);
             }

             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }
          }
       }
    }



    public void stop(NativeHandlerCallback cb) throws PlayerActionException{

       synchronized (pceLock) {
          synchronized (stateEventLock) {
             this.stateEvent = null;

             Log.debug(ENTNAME, "calling Stop");
             int result = getNativeHandlerWrapper().nativeStop();


             if (result != 0) {
                Log.debug(ENTNAME, "Stop failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(result, "stop action failed");
             }

             // Wait for a state event returned by the PCE
             this.waitingForStateChange = true;
             this.waitingForState = 1; // STATE_STOP
             try {
                long start = System.currentTimeMillis();
                long end = start + STOP_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                while ( (this.stateEvent == null) && (waitTime > 0) ) {
                   stateEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "Stop call interrupted");
             }
             this.waitingForStateChange = false;

             if (this.stateEvent == null) {
                Log.info(ENTNAME, "Stop timed out");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("stop action failed, timeout while waiting for event");
             }
             this.stateEvent = null;
             Log.debug(ENTNAME, "Stop success");
             if (cb != null){
                 cb.onSuccess(null);
             }

             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }
          }
       }
    }



    public void release(NativeHandlerCallback cb) throws PlayerActionException{
       synchronized (pceLock) {
          synchronized (stateEventLock) {
             this.stateEvent = null;

             Log.debug(ENTNAME, "calling Release");
             int result = getNativeHandlerWrapper().nativeRelease();


             if (result != 0) {
                Log.debug(ENTNAME, "Release failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(result, "release action failed");
             }

             // Wait for a state event returned by the PCE
             this.waitingForStateChange = true;
             // Release is confirmed by the PCE going back to state NONE.
             this.waitingForState = 0; // STATE_NONE
             try {
                long start = System.currentTimeMillis();
                long end = start + RELEASE_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                while ( (this.stateEvent == null) && (waitTime > 0) ) {
                   stateEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "Release call interrupted");
             }
             this.waitingForStateChange = false;

             if (this.stateEvent == null) {
                Log.info(ENTNAME, "Release timed out");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("release action failed, timeout while waiting for event");
             }
             this.stateEvent = null;
             Log.debug(ENTNAME, "Release success");
             if (cb != null){
                 cb.onSuccess(null);
             }

             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }
          }
       }
    }


    /*
     * Returns the closest supported rate. Rates 0 and 1 are returned as is,
     * any other rate is resolved by the native layer.
     */
    public float getClosestSupportedRate(float rate) {
        // These are exact float comparisons: only exactly 0 and exactly 1 bypass the native
        // lookup.
        if (rate == 0)
            return rate;
        else if (rate == 1)
            return rate;
        else
            return getNativeHandlerWrapper().nativeGetClosestRate(rate);
    }


    //
    // Lock to be used for synchronizing on the 'rateEvent' field. This field is used to transfer
    // the event object as it was dispatched by the PCE from the notification listener to a requesting
    // thread (who invoked 'SetRate').
    //
    private final Object rateEventLock          = new Object();
    /**
     * Last rate reported by the PCE. It is updated by every rate event, whether requested or not,
     * and set back to 1.0 by resetState.
     */
    private float pceRate                    = 1.0F;
    private boolean waitingForRateChange         = false;
    private PlayerRateNativeEvent rateEvent = null;

    private float setRateInternal(float rate, NativeHandlerCallback cb) throws PlayerActionException{

       synchronized (pceLock) {
          synchronized (rateEventLock) {
             this.rateEvent = null;

             // Exact float comparison with the cached rate. On a match there is no native call and
             // no event wait, and the callback receives the requested rate.
             if (rate == pceRate) {
                Log.debug(ENTNAME, "SetRate call not needed, pce is already at " + rate);
                if (cb != null){
                    cb.onSuccess(new Float(rate));
                }
                return rate;
             }
             Log.debug(ENTNAME, "calling SetRate " + rate);
             int result = getNativeHandlerWrapper().nativeSetRate(rate);


             if (result != 0) {
                Log.debug(ENTNAME, "SetRate failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(result, "setRate action failed");
             }

             // Wait for a rate event returned by the PCE
             this.waitingForRateChange = true;
             try {
                long start = System.currentTimeMillis();
                long end = start + SETRATE_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                while ( (this.rateEvent == null) && (waitTime > 0) ) {
                   rateEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "SetRate call interrupted");
             }
             this.waitingForRateChange = false;

             if (this.rateEvent == null) {
                Log.info(ENTNAME, "SetRate timed out");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("setRate action failed, timeout while waiting for event");
             }
             Log.debug(ENTNAME, "SetRate success");
             // Copied before the field is cleared. Both the callback and the return value carry
             // the rate the PCE reported, which can differ from the rate requested.
             PlayerRateNativeEvent tempEvent = this.rateEvent;
             this.rateEvent = null;
             if (cb != null){
                 cb.onSuccess(new Float(tempEvent.getRate()));
             }

             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }

             return tempEvent.getRate();
          }
       }
    }


    public float setRate(final float rate,
                         final NativeHandlerCallback cb) throws PlayerActionException{
       // The snapshot is taken without pceLock, so the state can change before the pause or
       // unpause below runs.
       int pceStateSnapshot = -1;
       synchronized (stateEventLock){
           pceStateSnapshot = this.pceState;
       }
       // Rate 0 is handled as pause and never reaches nativeSetRate. When the PCE is already
       // paused, nothing is called and 0 is returned.
       if (rate == 0){
           // Handle rate 0.0 as a Pause request
           if (pceStateSnapshot != 2){ // STATE_PAUSED
                if (cb != null){
                    // Adapts pause's null success result to the Float 0 a rate caller expects.
                    pause(new NativeHandlerCallback(){
                        public void onSuccess(Object result){
                            cb.onSuccess(new Float(0));
                        }
                        public void onFailure(){
                            cb.onFailure();
                        }});
                }else{
                    pause(null);
                }
           }
           return 0;
       }
       // Any exception from unpause propagates before the rate request is made.
       if(pceStateSnapshot == 2){ // STATE_PAUSED
           // First unpause, then set rate
           unpause(null);
       }

       // Request to change content rate
        return setRateInternal(rate, cb);

    }



    public void pause(NativeHandlerCallback cb) throws PlayerActionException{

       synchronized (pceLock) {
          synchronized (stateEventLock) {
             this.stateEvent = null;

             Log.debug(ENTNAME, "calling Pause");
             int result = getNativeHandlerWrapper().nativePause();


             if (result != 0) {
                Log.debug(ENTNAME, "Pause failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(result, "Pause action failed");
             }

             // Wait for a state event returned by the PCE
             this.waitingForStateChange = true;
             // Pause is confirmed by the PCE reaching state PAUSED.
             this.waitingForState = 2; // STATE_PAUSED
             try {
                long start = System.currentTimeMillis();
                long end = start + PAUSE_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                while ( (this.stateEvent == null) && (waitTime > 0) ) {
                   stateEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "Pause call interrupted");
             }
             this.waitingForStateChange = false;

             if (this.stateEvent == null) {
                Log.info(ENTNAME, "Pause timed out");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("Pause action failed, timeout while waiting for event");
             }
             this.stateEvent = null;
             Log.debug(ENTNAME, "Pause success");
             if (cb != null){
                 cb.onSuccess(null);
             }

             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }
          }
       }
    }


    public void unpause(NativeHandlerCallback cb) throws PlayerActionException{

       synchronized (pceLock) {
          synchronized (stateEventLock) {
             this.stateEvent = null;

             Log.debug(ENTNAME, "calling Unpause");
             int result = getNativeHandlerWrapper().nativeUnpause();


             if (result != 0) {
                Log.debug(ENTNAME, "Unpause failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(result, "Unpause action failed");
             }

             // Wait for a state event returned by the PCE
             this.waitingForStateChange = true;
             // Unpause is confirmed by the PCE reaching state PLAY.
             this.waitingForState = 3; // STATE_PLAY
             try {
                long start = System.currentTimeMillis();
                long end = start + UNPAUSE_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                while ( (this.stateEvent == null) && (waitTime > 0) ) {
                   stateEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "Unpause call interrupted");
             }
             this.waitingForStateChange = false;

             if (this.stateEvent == null) {
                Log.info(ENTNAME, "Unpause timed out");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("Unpause action failed, timeout while waiting for event");
             }
             this.stateEvent = null;
             Log.debug(ENTNAME, "Unpause success");
             if (cb != null){
                 cb.onSuccess(null);
             }

             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }
          }
       }
    }




    //
    // Lock to be used for synchronizing on the 'positionEvent' field. This field is used to transfer
    // the event object as it was dispatched by the PCE from the notification listener to a requesting
    // thread (who invoked 'SetMediaTime').
    //
    private final Object positionEventLock          = new Object();
    /**
     * Guarded by positionEventLock, like positionEvent.
     */
    private boolean waitingForPositionChange         = false;
    private PositionChangedNativeEvent positionEvent = null;


    /**
     * Returns the position reported by the PCE event, which can differ from the requested time.
     */
    public long setMediaTime(final long time, final NativeHandlerCallback cb) throws PlayerActionException{

       // Request to change media time
       synchronized (pceLock) {
          synchronized (positionEventLock) {
             this.positionEvent = null;

             Log.debug(ENTNAME, "calling SetMediaTime " + time);
             int result = getNativeHandlerWrapper().nativeSetMediaTime(time);

             if (result != 0) {
                Log.debug(ENTNAME, "SetMediaTime failed: "+ result);
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(result, "setMediaTime action failed");
             }

             // Wait for a position event returned by the PCE
             this.waitingForPositionChange = true;
             try {
                long start = System.currentTimeMillis();
                long end = start + SETMEDIATIME_TIMEOUT;

                long now = start;
                long waitTime = end - now;
                while ( (this.positionEvent == null) && (waitTime > 0) ) {
                   positionEventLock.wait(waitTime);
                   now = System.currentTimeMillis();
                   waitTime = end - now;
                }
             } catch (InterruptedException e) {
                Log.debug(ENTNAME, "SetMediaTime call interrupted");
             }
             this.waitingForPositionChange = false;

             if (this.positionEvent == null) {
                Log.info(ENTNAME, "SetMediaTime timed out");
                if (cb != null){
                    cb.onFailure();
                }
                throw new PlayerActionTimedOutException("setMediaTime action failed, timeout while waiting for event");
             }
             Log.debug(ENTNAME, "SetMediaTime success");
             PositionChangedNativeEvent tempEvent = this.positionEvent;
             this.positionEvent = null;
             if (cb != null){
                 cb.onSuccess(new Long(tempEvent.getPosition()));
             }

             synchronized(queueLock){
                 queueLocked = false;
                 queueLock.notifyAll();
             }

             return tempEvent.getPosition();
          }
       }
    }


    /*****************
     * Queue handling
     ****************/
    private final Object queueLock = new Object();
    /**
     * True from the moment a listener hands an event to a waiting requester until that requester
     * has run its callback. During that time the listener thread stays blocked on queueLock.
     */
    private boolean queueLocked = false;


    /*************************
     * Notification listeners
     ************************/

    public void rateChanged(PlayerRateNativeEvent event) {
        Log.debug(ENTNAME, "rateChanged(event=" + event + ")");

        boolean handedOver = false;

        synchronized (rateEventLock) {
            // The cache is updated before the waiter check, so unrequested rate changes are
            // recorded as well.
            this.pceRate = event.getRate();
            if (this.waitingForRateChange) {
                // This call was requested by the application; the Object that requested it is waiting for
                // confirmation from the PCE.
                Log.debug(ENTNAME, "rateChanged(): someone was waiting, they will be notified");
                handedOver = true;

                synchronized(queueLock){
                    // Set while rateEventLock is still held, so the flag is already true before
                    // the requester can wake and clear it. If it were set after the requester
                    // cleared it, the listener would block forever.
                    queueLocked = true;
                }

                // Transfer the PlayerRateEvent to the invoking thread
                this.rateEvent = event;

                // Unwait the SetRate call
                rateEventLock.notify();
            }
        }

        // If someone was waiting, this call was either caused by this player, or another player in
        // the VM (there will be only a few players) - either way, we're done
        if (handedOver) {
            // Wait for the operation to complete
            synchronized (queueLock) {
                // This wait happens after rateEventLock is released. The requester must reacquire
                // that lock to return from wait() and reach its release block. Interrupts are
                // swallowed and the loop keeps waiting.
                while (queueLocked) {
                    try {
                        queueLock.wait();
                    }
                    catch (InterruptedException ignore) {
                        // nothing to do
                    }
                }
            }

            // A requested event is reported only through the requester's callback and never
            // reaches the handler.
            return;
        }

        // Check whether a pause or unpause is pending
        synchronized (stateEventLock) {
            // A pending pause or unpause is only logged. The rate event is still forwarded to the
            // handler below.
            if (this.waitingForStateChange) {
                if ( ((this.pceState == 3) && (this.waitingForState == 2)) ||  // playing, pause pending
                     ((this.pceState == 2) && (this.waitingForState == 3))     // paused, unpause pending
                   ) {

                    Log.debug(ENTNAME, "rateChanged(): pending (un)pause detected, will treated as unexpected");
                }
            }


        }

        // This call was initiated by the PCE, must have been a property change
        // The cached pceRate has been updated, now send the event step by step through the ME
        Handler handler = getActiveHandler();
        // With no active player, an unrequested event is dropped after the warning.
        if (handler == null) {
            Log.warning(ENTNAME, "rateChanged(): no active handler for unexpected rate change");
            return;
        }

        Log.debug(ENTNAME, "rateChanged(): handling unexpected rate change");

        handler.rateChangedByNative(event.getRate());

        Log.debug(ENTNAME, "rateChanged(): done");
    }


    public void stateChanged(PlayerStateNativeEvent event) {
        Log.debug(ENTNAME, "stateChanged(event=" + event + ")");

        boolean handedOver = false;
        int oldState = 0;

        synchronized (stateEventLock) {
            // Update the PCE administration
            oldState = this.pceState;
            // pceState is updated before any matching, so isPlaying and isPaused see the new state
            // even for unrequested events.
            this.pceState = event.getState();

            if (this.waitingForStateChange) {
                // CLOSED wakes any waiter without setting queueLocked or handedOver. The listener
                // therefore does not block, and it still goes on to call closedByNative below.
                if (4 == event.getState()){ // STATE_CLOSED
                    // Transfer the PlayerStateEvent to the invoking thread
                    this.stateEvent = event;
                    // Unwait the caller method
                    stateEventLock.notify();
                }else if (this.waitingForState == event.getState()) {
                    // This call was requested by the application; the Object that requested it is waiting for
                    // confirmation from the PCE.
                    Log.debug(ENTNAME, "stateChanged(): someone was waiting, they will be notified");
                    handedOver = true;

                    synchronized(queueLock){
                        queueLocked = true;
                    }

                    // Transfer the PlayerStateEvent to the invoking thread
                    this.stateEvent = event;

                    // Unwait the caller method
                    stateEventLock.notify();
                } else {
                    // A non-matching state is only logged. The requester keeps waiting, and the
                    // event is forwarded to the handler as unrequested.
                    Log.debug(ENTNAME, "stateChanged(): someone is waiting for state " + NativeHelper.getPlayerStateName(this.waitingForState));
                }
            }
        }

        // If someone was waiting, this call was either caused by this player, or another player in
        // the VM (there will be only a few players) - either way, we're done
        if (handedOver) {
            // Wait for the operation to complete
            synchronized (queueLock) {
                while (queueLocked) {
                    try {
                        queueLock.wait();
                    } catch (InterruptedException ignore) {
                        // nothing to do
                    }
                }
            }

            return;
        }

        // This call was initiated by the PCE, must have been a state change
        // The cached pceState has been updated, now send the event step by step through the ME
        Handler handler = getActiveHandler();
        if (handler == null) {
            Log.warning(ENTNAME, "stateChanged(): no active handler for unexpected state change");
            return;
        }

        Log.debug(ENTNAME, "stateChanged(): handling unexpected state change");

        // Maps PCE states onto the handler: NONE to Realized, STOP to Prefetched, PAUSED to rate
        // 0, and PLAY to Started, or to a rate restore when coming out of a pause.
        switch (event.getState()) {
            case 4: // STATE_CLOSED
                Log.warning(ENTNAME, "stateChanged(): PCE error event, closing player");
                handler.closedByNative();
                break;

            case 0: // STATE_NONE
                handler.stateChangedByNative(javax.media.Controller.Realized);
                break;

            case 1: // STATE_STOP
                handler.stateChangedByNative(javax.media.Controller.Prefetched);
                break;

            case 2: // STATE_PAUSED
            {
                synchronized (rateEventLock) {
                    if (this.waitingForRateChange) {
                        Log.debug(ENTNAME, "stateChanged(): someone was waiting for rate change, but the PCE paused");
                    }
                }
                // The rate is taken to be 0.0 in a PAUSED state
                handler.rateChangedByNative(0.0F);
                break;
            }

            case 3: // STATE_PLAY
            {
                // oldState was captured under stateEventLock before pceState was overwritten.
                if (oldState == 2) {
                    synchronized (rateEventLock) {
                        if (this.waitingForRateChange) {
                            Log.debug(ENTNAME, "stateChanged(): someone was waiting for rate change, but the PCE unpaused");
                        }
                    }
                    // An unpause restores the rate to its previous value
                    handler.rateChangedByNative(this.pceRate);
                }
                else {
                    handler.stateChangedByNative(javax.media.Controller.Started);
                }
                break;
            }

            default:
                break;
        }


        Log.debug(ENTNAME, "stateChanged(): done");
    }


    public void positionChanged(PositionChangedNativeEvent event) {
        Log.debug(ENTNAME, "positionChanged(event=" + event + ")");

        // Buffer the current pce time
        long pceTime = event.getPosition();

        boolean handedOver = false;
        synchronized (positionEventLock) {
            // Any position event that arrives while setMediaTime waits is taken as its
            // confirmation.
            if (this.waitingForPositionChange) {
                // This call was requested by the application; the Object that requested it is waiting for
                // confirmation from the PCE.
                Log.debug(ENTNAME, "positionChanged(): someone was waiting, they will be notified");
                handedOver = true;

                synchronized(queueLock){
                    queueLocked = true;
                }

                // Transfer the PlayerPositionEvent to the invoking thread
                this.positionEvent = event;

                // Unwait the caller method
                positionEventLock.notify();
            }
        }

        // If someone was waiting, this call was either caused by this player, or another player in
        // the VM (there will be only a few players) - either way, we're done
        if (handedOver) {
            // Wait for the operation to complete
            synchronized (queueLock) {
                while (queueLocked) {
                    try {
                        queueLock.wait();
                    }
                    catch (InterruptedException ignore) {
                        // nothing to do
                    }
                }
            }

            return;
        }

        // This call was initiated by the PCE, must have been a position change
        // Send the event step by step through the ME
        Handler handler = getActiveHandler();
        if (handler == null) {
            Log.warning(ENTNAME, "positionChanged(): no active handler for unexpected position change");
            return;
        }

        Log.debug(ENTNAME, "positionChanged(): handling unexpected position change");

        handler.positionChangedByNative(pceTime);

        Log.debug(ENTNAME, "positionChanged(): done");
    }


    /**
     * There is never a waiter for end of media, so the event always goes to the active handler.
     */
    public void endOfMedia(EndOfMediaNativeEvent event) {
        Log.debug(ENTNAME, "endOfMedia(event=" + event + ")");

        // This call was initiated by the PCE, send the event step by step through the ME
        Handler handler = getActiveHandler();
        if (handler == null) {
            Log.warning(ENTNAME, "endOfMedia(): no active handler for unexpected end-of-media");
            return;
        }

        Log.debug(ENTNAME, "endOfMedia(): handling unexpected end-of-media");

        handler.endOfMediaFromNative();

        Log.debug(ENTNAME, "endOfMedia(): done");
    }


    /**
     * Like end of media, this event is never matched to a request.
     */
    public void dataStarved(DataStarvedNativeEvent event) {
        Log.debug(ENTNAME, "dataStarved(event=" + event + ")");

        Handler handler = getActiveHandler();
        if (handler == null) {
            Log.warning(ENTNAME, "dataStarved(): no active handler for unexpected data starved event");
            return;
        }

        Log.debug(ENTNAME, "dataStarved(): handling unexpected data starvation");

        handler.dataStarvedFromNative();

        Log.debug(ENTNAME, "dataStarved(): done");
    }




    /**************
     * Other stuff
     *************/

    public int getSourceSize() {
        return getNativeHandlerWrapper().nativeRetrieveSourceSize();
    }


    public void processGraphicsResolution() {
        getNativeHandlerWrapper().nativeProcessGraphicsResolution();
    }


    public int getAspectRatio() {
        return getNativeHandlerWrapper().nativeRetrieveAspectRatio();
    }


    public void resetClipScale() {
        getNativeHandlerWrapper().nativeResetClipScale();
    }


    /**
     * Determines whether the <code>PCE</code> is playing.
     *
     * @return <code>true</code> if the <code>PCE</code> is playing,
     *         otherwise <code>false</code>
     */
    protected boolean isPlaying() {
       synchronized (stateEventLock) {
          return (this.pceState == 3);
       }
    }


    /**
     * Determines whether the <code>PCE</code> is paused.
     *
     * @return <code>true</code> if the <code>PCE</code> is paused,
     *         otherwise <code>false</code>
     */
    protected boolean isPaused() {
       synchronized (stateEventLock) {
          return (this.pceState == 2);
       }
    }

    /**
     * Only the first active video player receives native events. It must be a Handler, or the cast
     * throws ClassCastException.
     */
    private Handler getActiveHandler() {
       Player[] players = PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers();
       if (players.length == 0) {
          return null;
       }

       return (Handler) players[0];
    }


    /*
     * Returns the wrapper through which all native calls are made.
     */
    protected NativeHandlerWrapper getNativeHandlerWrapper() {
       // Protected, so a subclass can override it to route every native call through another
       // NativeHandlerWrapper.
       return this;
    }


    /**
     * Resets the state of the handler.
     */
    public void resetState() {
       // State and rate are reset under separate locks, so the two resets are not atomic together.
       // Waiting flags and pending events are left as they are.
       synchronized (stateEventLock) {
          this.pceState = 0;
       }

       synchronized (rateEventLock) {
          this.pceRate = 1.0F;
       }
    }



    // ------------------------------------------------------------------------------
    // NativeHandlerWrapper member implementation
    // ------------------------------------------------------------------------------

    public native int nativeSetPlayList (int clipNumber);
    /**
     * The int-returning action calls, including nativeSetPlayList above, return 0 on success. Any
     * other value becomes the code of the PlayerActionFailedException thrown by the matching
     * action.
     */
    public native int nativePlay        ();
    public native int nativeStop        ();
    public native int nativeRelease     ();
    public native int nativePause       ();
    public native int nativeUnpause     ();
    public native int nativeSetMediaTime(long time);
    public native int nativeSetRate     (float rate);
    public native float nativeGetClosestRate(float rate);
    public native int nativeRetrieveSourceSize ();
    public native void  nativeProcessGraphicsResolution ();
    public native int nativeRetrieveAspectRatio ();
    public native boolean nativeResetClipScale  ();
    public native boolean nativeGetKeepResolution();
}
