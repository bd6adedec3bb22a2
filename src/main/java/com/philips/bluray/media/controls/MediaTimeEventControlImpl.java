package com.philips.bluray.media.controls;

import com.philips.bluray.jvmbi.Disposer;
import com.philips.bluray.jvmbi.ResourceRegistry;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaNativeLayer;
import com.philips.bluray.ti.PlayListImpl;
import com.philips.bluray.ti.SIUtil;
import com.philips.bluray.ti.TitleImpl;
import com.philips.util.listener.ListenerManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.TransitionEvent;

import org.bluray.ti.PlayList;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;

/**
 * MediaTimeEventControl that registers media times with the native layer and
 * forwards the reached events to the listeners.
 */
public class MediaTimeEventControlImpl extends GenericControl implements MediaTimeEventControl, MediaTimeNativeEventListener, ControllerListener {

    /**
     * Static and shared by all instances, and only incremented under the static lock. Event ids
     * are therefore unique across every control, and the first id is 1.
     */
    private static int listenerCounter = 0;
    private static final Object lock = new Object();
    private final Object cacheLock = new Object();
    private Map cache = new HashMap();
    private PlayList currentPlayList = null;
    /**
     * Tolerance for comparing the float playback rate against 1.0.
     */
    private static final double OFFSET = 0.0001;
    /**
     * Set only by checkForDisablingMediaTimeEvents and cleared on deallocation. While true,
     * notifyWhen registers nothing.
     */
    private boolean disabled = false;
    private boolean beenDeallocated = false;
    private int oldPlayListId = 0;
    /**
     * True while this control is registered with the shared native listener manager.
     */
    private boolean listening = false;

    /**
     * Called back by the ResourceRegistry with the Integer id registered in storeInCache. It drops
     * that single registration from this control's cache.
     */
    private Disposer disposer = new Disposer() {

        public void dispose(Object object) {
            Integer id = (Integer) object;

            synchronized (cacheLock) {
                // remove corresponding cache object if available
                if (null != cache) {
                    cache.remove(id);
                }
            }
        }
    };

    /**
     * Create
     */
    public MediaTimeEventControlImpl(Handler player) {
        // The control listens to player transitions and to native media time events from the
        // moment it is built.
        super(player);

        player.addInternalControllerListener(this);
        // add native event listener
        MediaTimeListenerManagerFactory.getInstance().getListenerManager().addListener(this);
        listening = true;
    }

    /**
     * @see org.davic.media.MediaTimeEventControl#notifyWhen(org.davic.media.MediaTimeEventListener,
     *      long)
     */
    public void notifyWhen(MediaTimeEventListener listener, long mediaTime) {
        // Registrations made without an application id carry appID 0.
        notifyWhen(listener, mediaTime, 0);
    }

    /**
     * @see org.davic.media.MediaTimeEventControl#notifyWhen(org.davic.media.MediaTimeEventListener,
     *      long, int)
     */
    public void notifyWhen(MediaTimeEventListener listener, long mediaTime, int appID) {

        // The static lock makes the id increment and the native registration atomic across all
        // instances.
        synchronized (lock) {

            // Until the lock-protected lookup finds a current playlist, it is retried on every
            // call.
            checkForDisablingMediaTimeEvents();
            if (disabled) {
                return;
            }

            // The cache entry is stored before the native registration, so a callback that fires
            // at once still finds its listener.
            ++listenerCounter;

            // add the params to the cache
            storeInCache(listenerCounter, listener, appID, mediaTime);

            // register event with eventID and mediaTime. appId can be obtained
            // by the cache object
            MediaNativeLayer.registerMediaTimeEvent(listenerCounter,
                    nanosToMillis(mediaTime));
        }
    }

    /**
     * @see com.philips.bluray.media.controls.MediaTimeNativeEventListener#receiveMediaTimeEvent(com.philips.bluray.media.controls.MediaTimeNativeEvent)
     */
    public void receiveMediaTimeEvent(MediaTimeNativeEvent event) {
        // Events reached at any rate other than 1x are dropped, not queued.
        float rate = getController().getRate();

        if (Math.abs(rate - 1f) > OFFSET) {
            // MediaTimeEvent are disabled for all playback rates
            // other than 1x
            return;
        }

        // get the eventID from the native event
        int eventID = event.getId();

        // get cache object with the eventID
        CacheObject cacheObject = getFromCache(eventID);
        // The native listener manager is shared by all instances, while each instance has its own
        // cache. Ids registered by another control, or already disposed, find no entry and are
        // ignored.
        if (null != cacheObject) {
            // get the listener and send event to it
            MediaTimeEventListener listener = cacheObject.getListener();

            // Reports the time the native layer reached, not the requested time. For example, 1500
            // ms becomes 1,500,000,000 ns.
            listener.receiveMediaTimeEvent(new MediaTimeEvent(this, millisToNanos(event.getEventTime()), cacheObject.getAppId()));
        }
    }

    /**
     * @see javax.media.ControllerListener#controllerUpdate(javax.media.ControllerEvent)
     */
    public void controllerUpdate(ControllerEvent event) {
        // This manager is shared by every MediaTimeEventControlImpl, so this control tracks its
        // own registration.
        ListenerManager listenerManager = MediaTimeListenerManagerFactory.getInstance().getListenerManager();

        if (event instanceof DeallocateEvent) {
            // The old playlist id is remembered and currentPlayList is cleared, so the next
            // notifyWhen repeats the playlist and playback type check.
            if (null != currentPlayList) {
                oldPlayListId = currentPlayList.getId();
                currentPlayList = null;
                disabled = false;
                beenDeallocated = true;
            }

        } else if (event instanceof PrefetchCompleteEvent) {
            if (beenDeallocated) {
                // If the current PlayList's ID matches the PlayList's
                // pointed to prior to the Deallocate, then we must have
                // backed up -- with a rate of 0x.
                //
                // So just re-register all previously received registers with
                // the native layer
                if (SIUtil.getInstance().getCurrentPlayListId() == oldPlayListId) {
                    // Each cached id is registered again with its original time.
                    synchronized (lock) {
                        synchronized (cacheLock) {
                            Set keys = cache.keySet();
                            for (Iterator i = keys.iterator(); i.hasNext();) {
                                Integer key = (Integer) i.next();
                                CacheObject cacheObject = getFromCache(key.intValue());
                                if (cacheObject != null) {
                                    synchronized (lock) {
                                        MediaNativeLayer.registerMediaTimeEvent(key.intValue(),
                                                nanosToMillis(cacheObject.getEventTime()));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Otherwise, clear the Cache.
                    // All MediaTimeEventListeners will have to re-subscribe.
                    synchronized (cacheLock) {
                        cache.clear();
                    }
                }
            }
        }

        // This runs for every TransitionEvent, including the Deallocate and PrefetchComplete
        // events handled above.
        if (event instanceof TransitionEvent) {
            // only listen to native media time events while the player is active

            if (isPlayerActive()) {
                if (!listening) {
                    listenerManager.addListener(this);
                    listening = true;
                }
            } else {
                if (listening) {
                    listenerManager.removeListener(this);
                    listening = false;
                }
            }
        }
    }

    /**
     * Removes the listeners and clears the cached registrations.
     */
    public void destroy() {
        // remove itself as listener from the listenermanagers
        MediaTimeListenerManagerFactory.getInstance().getListenerManager().removeListener(this);

        // Detaches from both event sources before dropping the cache.
        getController().removeInternalControllerListener(this);

        currentPlayList = null;

        synchronized (cacheLock) {
            cache.clear();
            cache = null;
        }
    }

    /**
     * Gets the currently playing PlayList.
     */
    PlayList getCurrentPlayList() {
        // Returns null when there is no current title or no matching playlist.
        SIUtil util = SIUtil.getInstance();

        // Get the currently playing title
        TitleImpl currentTitle = util.getTitle(util.getCurrentTitleNumber());
        if (null == currentTitle) {
            return null;
        }

        // Get the currently playing playlist
        PlayListImpl playList = util.getPlayList(currentTitle, util.getCurrentPlayListId());

        // If we don't have a title or a playlist, then media related events don't matter.
        if (null == playList) {
            return null;
        }
        return playList;
    }

    private void checkForDisablingMediaTimeEvents() {
        // MediaTimeEvents cannot fire when in the following cases:
        if (null == currentPlayList) {

            currentPlayList = getCurrentPlayList();

            // If we don't have a title or a playlist, then media related events don't matter.
            if (null == currentPlayList) {
                disabled = true;
                return;
            }

            disabled = false;

            // Random and shuffle playback disable the registrations.
            int playbackType = ((PlayListImpl) currentPlayList).getPlaybackType();
            // The check runs only while currentPlayList is null. Once a playlist is found, the
            // result stays until a DeallocateEvent.
            if ((PlayListImpl.PLAYBACK_RANDOM == playbackType) ||
               (PlayListImpl.PLAYBACK_SHUFFLE == playbackType)) {
                disabled = true;
            }
        }
    }

    /**
     * @param eventTime in nanoseconds
     */
    private void storeInCache(int eventID, MediaTimeEventListener listener, int appID, long eventTime) {
        synchronized (cacheLock) {
            // create the cache object
            CacheObject cacheObject = new CacheObject(listener, appID, eventTime);

            // Integer keys compare by value, so the new Integer built in getFromCache finds this
            // entry.
            Integer id = new Integer(eventID);

            // Lets the ResourceRegistry drop this entry later through the disposer.
            ResourceRegistry.getInstance().register(id, disposer);

            //put the object in cache
            cache.put(id, cacheObject);
        }
    }

    /**
     * @param eventID The eventID of the media time that has been reached
     * @return returns the cache object corresponding to the eventID
     */
    private CacheObject getFromCache(int eventID) {

        CacheObject cacheObject;

        synchronized (cacheLock) {
            Integer id = new Integer(eventID);
            cacheObject = (CacheObject) cache.get(id);
        }

        return cacheObject;
    }

    private long nanosToMillis(long nanosTime) {
        // Truncates toward zero. For example, 1,500,000,000 ns becomes 1500 ms, and 2,999,999 ns
        // becomes 2 ms.
        return nanosTime / 1000000;
    }

    private long millisToNanos(long millis) {
        // For example, 1500 ms becomes 1,500,000,000 ns.
        return millis * 1000000;
    }

    /**
     * Holds one registration: the listener, its application id and the requested time in
     * nanoseconds, used for re-registration.
     */
    static final class CacheObject {

        private final MediaTimeEventListener listener;
        private final int appId;
        private final long eventTime;

        /**
         * @param listener The MediaTimeEvent listener
         * @param appId The application Id of the application
         */
        CacheObject(MediaTimeEventListener listener, int appId, long mediaTime) {
            this.listener = listener;
            this.appId = appId;
            eventTime = mediaTime;
        }

        /**
         * @return returns the application Id
         */
        public int getAppId() {
            return appId;
        }

        /**
         * @return returns the media time event listener
         */
        public MediaTimeEventListener getListener() {
            return listener;
        }

        /**
         * @return returns mediaTime in nanosseconds
         */
        public long getEventTime() {
            return eventTime;
        }
    }
}
