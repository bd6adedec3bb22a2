/*
 * Wires native frame-accurate animation support to Java listeners. init starts the native side and
 * forwards player rate and state events to static native calls. It also routes each blit-performed
 * event to the RingBuffer registered for the event's context handle, and registers one instance
 * for application-destroyed notices. destroy undoes these steps in reverse order. Animations are
 * recorded with their owning AppID, so when an application is destroyed, each animation recorded
 * for it loses its routing and is destroyed. Both registries are static synchronized maps shared
 * by all callers.
 */
package com.philips.bluray.ui;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.video.mpeg.PlayerRateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PlayerStateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEventListener;
import com.philips.bluray.security.BDJClassLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bluray.ui.FrameAccurateAnimation;
import org.dvb.application.AppID;

public class FAASystem implements DestroyListener {

    private static final String ENT_NAME = FAASystem.class.getName();

    /**
     * Maps each FrameAccurateAnimation to the AppID given to putAppId. destroyObjects uses it to
     * find an application's animations.
     */
    private static Map animationOwners = Collections.synchronizedMap(new HashMap());

    /**
     * Maps a context handle, boxed as a Long, to the RingBuffer that receives its blit-performed
     * events. Long keys compare by value, so a new Long with the same handle finds an earlier
     * entry.
     */
    private static Map blitPerformedListeners = Collections.synchronizedMap(new HashMap());

    private static PlayerRateNativeEventListener playerRateNativeEventListener = null;

    private static PlayerStateNativeEventListener playerStateNativeEventListener = null;

    private static BlitPerformedNativeEventListener blitPerformedNativeEventListener = null;

    /**
     * The instance registered with DestroyListenerManager; it is non-null while registered.
     */
    private static FAASystem self = null;

    private FAASystem() {
    }

    static native void nInit();

    static native void nDestroy();

    /**
     * Both lifecycle methods synchronize on the class, so init and destroy never interleave. The
     * native side is started before listeners subscribe. The destroy listener is added only when
     * no instance is registered yet.
     */
    public synchronized static void init() {
        Log.info(ENT_NAME, "FAASystem.init()");
        nInit();
        subscribeForPlayerEvents();
        subscribeForBlitPerformedEvents();
        if (self == null) {
            self = new FAASystem();
            DestroyListenerManager.addListener(self);
        }
    }

    /**
     * Teardown runs in reverse order: the destroy listener goes first, then the event
     * subscriptions, and nDestroy runs only after every forwarding listener has been removed.
     */
    public synchronized static void destroy() {
        Log.info(ENT_NAME, "FAASystem.destroy()");
        if (self != null) {
            DestroyListenerManager.removeListener(self);
            self = null;
        }

        unSubscribeForBlitPerformedEvents();
        unsubscribeForPlayerEvents();
        nDestroy();
    }

    private static void subscribeForPlayerEvents() {
        // Listeners are kept in static fields so the unsubscribe methods can later remove the same
        // instances.
        playerRateNativeEventListener = new PlayerRateNativeEventListener() {
            public void rateChanged(PlayerRateNativeEvent event) {
                FAANativeWrapper.nPlaybackRateChanged(event.getRate());
            }
        };

        PlayerRateListenerManagerFactory.getInstance().getListenerManager()
                .addListener(playerRateNativeEventListener);

        playerStateNativeEventListener = new PlayerStateNativeEventListener() {
            public void stateChanged(PlayerStateNativeEvent event) {
                FAANativeWrapper.nPlayerStateChanged(event.getState());
            }
        };

        PlayerStateListenerManagerFactory.getInstance().getListenerManager()
                .addListener(playerStateNativeEventListener);
    }

    private static void unsubscribeForPlayerEvents() {
        PlayerRateListenerManagerFactory.getInstance().getListenerManager()
                .removeListener(playerRateNativeEventListener);
        PlayerStateListenerManagerFactory.getInstance().getListenerManager()
                .removeListener(playerStateNativeEventListener);
    }

    private static void subscribeForBlitPerformedEvents() {
        blitPerformedNativeEventListener = new BlitPerformedNativeEventListener() {
            public void blitPerformed(BlitPerformedNativeEvent event) {
                // Events for a handle with no registered RingBuffer, for example one already
                // removed by destroyObjects, are dropped.
                RingBuffer ringBuffer = (RingBuffer) blitPerformedListeners
                        .get(new Long(event.getFAAContext()));
                if (ringBuffer != null) {
                    ringBuffer.postBlitPerformed(event.getBufferIndex());
                }
            }
        };
        BlitPerformedListenerManagerFactory.getInstance().getListenerManager()
                .addListener(blitPerformedNativeEventListener);
    }

    private static void unSubscribeForBlitPerformedEvents() {
        BlitPerformedListenerManagerFactory.getInstance().getListenerManager()
                .removeListener(blitPerformedNativeEventListener);
    }

    /**
     * Registering a second RingBuffer for the same handle replaces the first.
     */
    public static void addBlitPerformedListener(long pFAAContext,
            RingBuffer ringBuffer) {
        blitPerformedListeners.put(new Long(pFAAContext), ringBuffer);
    }

    public static void removeBlitPerformedListener(long pFAAContext) {
        blitPerformedListeners.remove(new Long(pFAAContext));
    }

    public static void putAppId(FrameAccurateAnimation faa, AppID id) {
        animationOwners.put(faa, id);
    }

    public static void removeAppId(FrameAccurateAnimation faa) {
        animationOwners.remove(faa);
    }

    /**
     * Only applications loaded by a BDJClassLoader are handled. Their loader's context supplies
     * the AppID whose animations are destroyed.
     */
    public void destroy(ApplicationDestroyedEvent e) {
        // retrieve classloader, retrieve appid, call destroyObjects
        ClassLoader cl = e.getClassLoader();
        if (cl instanceof BDJClassLoader) {
            final BDJClassLoader bdjCL = (BDJClassLoader) cl;
            destroyObjects(bdjCL.getCtx().getAppId());
        }
    }

    public static void destroyObjects(AppID id) {
        Log.info(ENT_NAME, "FAASystem.destroyObjects()");

        // The animations are destroyed outside the map's lock: destroy takes the animation's lock
        // and then the map's, through removeAppId.
        List destroyed = new ArrayList();
        // Iterating over a synchronizedMap's key set requires holding the map's lock. Entries are
        // removed through the iterator so the loop can keep going.
        synchronized (animationOwners) {
        Iterator iterator = animationOwners.keySet().iterator();
        while (iterator.hasNext()) {
            FrameAccurateAnimation faa = (FrameAccurateAnimation) iterator
                    .next();
            // Each matching animation loses its blit routing before it is destroyed, so late blit
            // events for its handle find no RingBuffer.
            if (((AppID) animationOwners.get(faa)).equals(id)) {
                iterator.remove();
                blitPerformedListeners.remove(new Long(faa.getPFAAContext()));
                destroyed.add(faa);
            }
        }
        }
        for (int i = 0; i < destroyed.size(); i++) {
            ((FrameAccurateAnimation) destroyed.get(i)).destroy();
        }
    }
}
