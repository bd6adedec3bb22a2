package com.philips.bluray.ti.navigation;

import com.philips.bluray.media.controls.PlaybackPlayItemListenerManagerFactory;
import com.philips.bluray.media.controls.PlaybackPlayItemNativeEvent;
import com.philips.bluray.media.controls.PlaybackPlayItemNativeEventListener;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.ti.SIRequestImpl;
import com.philips.bluray.ti.SIUtil;
import com.philips.bluray.ti.TitleImpl;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;

import javax.tv.locator.Locator;
import javax.tv.service.SIChangeType;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.ServiceType;
import javax.tv.service.guide.ProgramSchedule;
import javax.tv.service.navigation.DeliverySystemType;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.ServiceComponentChangeEvent;
import javax.tv.service.navigation.ServiceComponentChangeListener;
import javax.tv.service.navigation.ServiceDetails;

import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.bluray.ti.TitleInformationType;

/**
 * Service details of one title. While at least one xlet listener is registered, it reports each
 * play item change as REMOVE events for the old components followed by ADD events for the new
 * ones. It is the adapter of its own xlet listener manager and a listener on the native play item
 * events.
 */
public class ServiceDetailsImpl implements ServiceDetails, ListenerAdapter, PlaybackPlayItemNativeEventListener {
    private TitleImpl title = null;

    // this lock must be used to synchronize the listener managers when
    // (de)registering listeners (holding both listener objects), but also to
    // make sure that add
    // and remove on the service component change event listener is synchronized
    // with the call to
    // the active player manager
    private final Object listenerLock = new Object();

    private ListenerManager xletListenerManager = null;
    private ListenerManager nativePlayItemListenerManager = null;

    // this lock guards the current service components
    private final Object serviceComponentsLock = new Object();

    // this array stores the last known service components as reported to the
    // listeners
    private ServiceComponent[] currentServiceComponents = null;

    /**
     * Constructor
     * 
     * @param parent
     *            the title this service details is associated with
     */
    public ServiceDetailsImpl(TitleImpl parent) {
        super();

        title = parent;

        // The native manager comes from a shared factory. This object sits in it only while xlet
        // listeners are registered.
        nativePlayItemListenerManager = PlaybackPlayItemListenerManagerFactory.getInstance().getListenerManager();
        // This object is passed as the adapter, so dispatched events reach each listener through
        // transmitEvent.
        xletListenerManager = new CleanListenerManager(this);

        // check if this is the service that is currently
        // active. if not, don't initialize currentServiceComponents and let
        // addServiceComponentChangeListener determine what to do later. if it is, initialize
        if (PlayerManagerFactory.getInstance().getVideoPlayerManager().getNumberOfActivePlayers() > 0) {
            int currentTitleNumber = SIUtil.getInstance().getCurrentTitleNumber();
            if (currentTitleNumber == parent.getNumber()) {
                currentServiceComponents = getServiceComponents(currentTitleNumber);
            }
        }
    }

    // implement methods from javax.tv.service.navigation.ServiceDetails
    public String getLongName() {
        // Derived from the title number, e.g. title 3 gives "Title 3".
        return ("Title " + title.getNumber());
    }

    /**
     * The result always goes to the requestor on a new thread, never on the caller's thread. The
     * returned request object is only a handle.
     */
    public SIRequest retrieveComponents(final SIRequestor requestor) {
        // the result is delivered asynchronously to the requestor
        int currentTitleNumber = SIUtil.getInstance().getCurrentTitleNumber();

        // For a title that is not playing, the answer is the components of the first play item of
        // the first play list. DATA_UNAVAILABLE is reported if there is no play list or the first
        // one has no play items.
        if (title.getNumber() != currentTitleNumber) {
            // if title not active at the moment, return the components of the
            // first play item
            PlayList[] playLists = title.getPlayLists();
            boolean success = false;

            ServiceComponent[] serviceComps;
            if (playLists != null && playLists.length > 0) {
                PlayItem[] playItems = playLists[0].getPlayItems();
                if (playItems != null && playItems.length > 0) {
                    success = true;
                    serviceComps = playItems[0].getComponents();
                } else {
                    serviceComps = null;
                }
            } else {
                serviceComps = null;
            }

            if(success) {
                new Thread() {
                    @Override
                    public void run() {
                        // this request will succeed
                        requestor.notifySuccess(serviceComps);
                    }
                }.start();
            }
            else {
                new Thread() {
                    @Override
                    public void run() {
                        requestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                    }
                }.start();
            }
        } else {
            // if title active, get the components of the active play item
            final ServiceComponent[] serviceComponents = getServiceComponents(currentTitleNumber);

            new Thread() {
                @Override
                public void run() {
                    // this request will succeed
                    requestor.notifySuccess(serviceComponents);
                }
            }.start();
        }

        return new SIRequestImpl();
    }

    // no service descriptions available
    public SIRequest retrieveServiceDescription(final SIRequestor requestor) {
        // No descriptions exist, so every request fails with DATA_UNAVAILABLE, also
        // asynchronously.
        new Thread() {
            @Override
            public void run() {
                // this request always fails
                requestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
            }
        }.start();

        return new SIRequestImpl();
    }

    public Service getService() {
        return title;
    }

    public ServiceType getServiceType() {
        return title.getServiceType();
    }

    public ProgramSchedule getProgramSchedule() {
        // no guide available
        return null;
    }

    public DeliverySystemType getDeliverySystemType() {
        return (org.bluray.ti.DeliverySystemType.BD_ROM);
    }

    /**
     * Lock order is listenerLock, then serviceComponentsLock, as in
     * removeServiceComponentChangeListener. playItemReached takes only serviceComponentsLock.
     */
    public void addServiceComponentChangeListener(ServiceComponentChangeListener listener) {
        // if we don't have active service components yet, we
        // need to initialize them now to cover the case where the title was
        // started before this service became active but it persisted after this
        // service became active.
        synchronized (listenerLock) {
            synchronized (serviceComponentsLock) {
                if (currentServiceComponents == null) {
                    // if there is an active player and this title is the
                    // current one, the components can be queried now.
                    // otherwise it's ok to keep the current components
                    // list null.
                    if (PlayerManagerFactory.getInstance().getVideoPlayerManager().getNumberOfActivePlayers() > 0) {
                        int currentTitleNumber = SIUtil.getInstance().getCurrentTitleNumber();
                        if (currentTitleNumber == title.getNumber()) {
                            currentServiceComponents = getServiceComponents(currentTitleNumber);
                        }
                    }
                }
            }
            xletListenerManager.addListener(listener);
            // make sure we're in line with the native event listener!
            nativePlayItemListenerManager.addListener(this);
        }
    }

    public void removeServiceComponentChangeListener(ServiceComponentChangeListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(listener);
            // The native registration and the cached components are dropped together, so the next
            // add queries the components again.
            if (!xletListenerManager.hasListeners()) {
                nativePlayItemListenerManager.removeListener(this);
                synchronized (serviceComponentsLock) {
                    // we can dump the current service components now, they're
                    // no longer interesting
                    // the next listener will get this again through
                    // addServiceComponentChangeListener
                    currentServiceComponents = null;
                }
            }
        }
    }

    // implement methods from javax.tv.service.SIElement
    public Locator getLocator() {
        return title.getLocator();
    }

    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }

    public Date getUpdateTime() {
        // unknown
        return null;
    }

    // implement methods from javax.tv.service.navigation.CAIdentification
    public boolean isFree() {
        // always free
        return true;
    }

    public int[] getCASystemIDs() {
        return null;
    }

    /**
     * The casts hold because this manager only ever dispatches ServiceComponentChangeEvent to
     * ServiceComponentChangeListener instances.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((ServiceComponentChangeListener) listener).notifyChange((ServiceComponentChangeEvent) event);
    }

    /**
     * Runs entirely under serviceComponentsLock, so the cached array and the REMOVE/ADD reports
     * cannot interleave with add or remove. A null cache sends no REMOVE events.
     */
    public void playItemReached(PlaybackPlayItemNativeEvent wrappedEvent) {
        synchronized (serviceComponentsLock) {
            // first, check if there's any service components registered from
            // the previous
            // play item. if so, report them as removed.
            if (currentServiceComponents != null) {
                for (int i = 0; i < currentServiceComponents.length; i++) {
                    xletListenerManager.dispatchEvent(new ServiceComponentChangeEvent(this, SIChangeType.REMOVE,
                            currentServiceComponents[i]));
                }
            }
            // use the SIUtil methods to refer to the play item
            // that
            // triggered this event:
            int currentTitleNumber = SIUtil.getInstance().getCurrentTitleNumber();
            currentServiceComponents = (currentTitleNumber == title.getNumber()) ? getServiceComponents(currentTitleNumber) : null;
            // and finally, dispatch an event for each current service component
            // for the current play item
            if (currentServiceComponents != null) {
                for (int i = 0; i < currentServiceComponents.length; i++) {
                    xletListenerManager.dispatchEvent(new ServiceComponentChangeEvent(this, SIChangeType.ADD,
                            currentServiceComponents[i]));
                }
            }
        }
    }

    /**
     * Helper method to query the components list of the current play item
     * of the given title number.
     * 
     * @param titleNumber
     *            the title number to query
     * @return the list as aquired from {@link SIUtil}
     */
    private ServiceComponent[] getServiceComponents(int titleNumber) {
        SIUtil instance = SIUtil.getInstance();

        // The title, play list and play item are looked up in turn. The play list and play item
        // ids are always the current ones, whatever titleNumber is passed.
        return instance.getPlayItem(instance.getPlayList(instance.getTitle(titleNumber), instance.getCurrentPlayListId()), instance.getCurrentPlayItemId()).getComponents();
    }
}
