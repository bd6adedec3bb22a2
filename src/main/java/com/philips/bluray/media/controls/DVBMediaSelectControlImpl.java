package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaProperties;
import com.philips.bluray.ti.PlayItemImpl;
import com.philips.bluray.ti.PlayListImpl;
import com.philips.bluray.ti.SIUtil;
import com.philips.bluray.ti.TitleImpl;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;

import javax.media.Controller;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectFailedEvent;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectPermission;
import javax.tv.media.MediaSelectSucceededEvent;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PiPControl;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.SecondaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.net.BDLocator;
import org.davic.media.NotAuthorizedException;
import org.dvb.media.DVBMediaSelectControl;

/**
 * <p/>
 * The DVBMediaSelectControlImpl class implements the MediaSelectControl
 * interface.
 */
public class DVBMediaSelectControlImpl extends GenericControl implements DVBMediaSelectControl,
    ListenerAdapter, MediaSelectNativeEventListener, PiPStatusNativeEventListener,
    PrimaryAudioStreamChangedNativeEventListener, SecondaryAudioStreamChangedNativeEventListener, PlaybackPlayItemNativeEventListener {

    private static final String ENTNAME = DVBMediaSelectControlImpl.class.getName();

    /**
     * Stream type codes passed to nativeSetStreamState and nativeGetStreamState and carried by
     * native media select events. convertComponentKeyToStreamType maps the locator keys "V1:",
     * "V2:", "A1:", "A2:" and "P:" to them.
     */
    private static final int NATIVE_STREAM_TYPE_V1 = 0;

    private static final int NATIVE_STREAM_TYPE_V2 = 1;

    private static final int NATIVE_STREAM_TYPE_A1 = 2;

    private static final int NATIVE_STREAM_TYPE_A2 = 3;

    private static final int NATIVE_STREAM_TYPE_P = 4;

    /**
     * doSelectAllStreams walks this array in this order.
     */
    private static final int[] NATIVE_STREAM_TYPES = {NATIVE_STREAM_TYPE_V1, NATIVE_STREAM_TYPE_V2, NATIVE_STREAM_TYPE_A1, NATIVE_STREAM_TYPE_A2, NATIVE_STREAM_TYPE_P};

    /**
     * Ids equal to the V2, A1, A2 and P defaults are treated as "no stream" when the current
     * selection is built or a change is reported. The primary video default only forces a stream
     * number set in needsStreamNumberToBeSet. Subtitles use the wider value 0xFFF.
     */
    private static final int DEFAULT_PRIMARY_VIDEO_STREAM_NUMBER = 0x1;

    private static final int DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER = 0xFF;

    private static final int DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER = 0xFF;

    private static final int DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER = 0xFF;

    private static final int DEFAULT_SUBT_STREAM_NUMBER = 0xFFF;

    /**
     * Read once when the class loads. It is the millisecond timeout for each native confirmation,
     * and zero or less disables waiting.
     */
    private static final int EVENT_WAIT_TIME = MediaProperties
        .getIntProperty("mediaSelectControl_EVENT_WAIT_TIME");

    private ListenerManager xletListenerManager = null;

    private ListenerManager nativeListenerManager = null;

    /**
     * Guards use of xletListenerManager against destroy(), which sets it to null.
     */
    private final Object listenerLock = new Object();

    /**
     * Guards eventReceived, waitingForEvent and streamTypeSelected, and is the monitor that native
     * confirmations are waited on.
     */
    private final Object eventLock = new Object();

    private boolean eventReceived = false;

    private boolean waitingForEvent = false;

    /**
     * Holds -1 while no selection is waiting for confirmation.
     */
    private int streamTypeSelected = -1;

    /**
     * These controls are fetched from the controller on first use in setStreamNumber and reused
     * afterwards.
     */
    PrimaryAudioControl primaryAudioControl = null;

    SecondaryAudioControl secondaryAudioControl = null;

    PiPControl pipControl = null;

    SubtitlingControl subtitlingControl = null;

    private SIUtil util = null;

    private ListenerManager nativePrimaryAudioListenerManager = null;

    private ListenerManager nativePipListenerManager = null;

    private ListenerManager nativeSecondaryAudioListenerManager = null;

    private ListenerManager nativePlaybackPlayItemListenerManager = null;

    /**
     * Constructor
     *
     * @param associatedHandler - associatedHandler
     */

    public DVBMediaSelectControlImpl(Handler associatedHandler) {

        // From here on this instance receives native events from all five managers. Every
        // registration made below is undone in destroy().
        super(associatedHandler);
        // The xlet listener manager delivers each event through transmitEvent of this adapter.
        xletListenerManager = new CleanListenerManager(this);
        nativeListenerManager = MediaSelectListenerManagerFactory.getInstance().getListenerManager();
        nativePipListenerManager = PiPStatusListenerManagerFactory.getInstance().getListenerManager();
        nativePrimaryAudioListenerManager = PrimaryAudioStreamChangedListenerManagerFactory.getInstance().getListenerManager();
        nativeSecondaryAudioListenerManager = SecondaryAudioStreamChangedListenerManagerFactory.getInstance().getListenerManager();
        nativePlaybackPlayItemListenerManager = PlaybackPlayItemListenerManagerFactory.getInstance().getListenerManager();

        util = SIUtil.getInstance();
        nativeListenerManager.addListener(this);
        nativePipListenerManager.addListener(this);
        nativePrimaryAudioListenerManager.addListener(this);
        nativeSecondaryAudioListenerManager.addListener(this);
        nativePlaybackPlayItemListenerManager.addListener(this);
    }

    /**
     * Registers a MediaSelectListener for media selection events from this
     * control. If a listener has already been registered, an additional listener
     * will be added. If a listener is registered more than once for events from
     * the same control, only one of the duplicate set will receive events for
     * each event issued by the control. A null listener is logged and ignored.
     *
     * @param listener the listener to add
     */
    public void addMediaSelectListener(MediaSelectListener listener) {
        Log.debug(ENTNAME, "addMediaSelectListener enter");
        if (listener == null) {
            Log.error(ENTNAME, "addMediaSelectListener null listener");
            Log.debug(ENTNAME, "addMediaSelectListener exit");
            return;
        }
        synchronized (listenerLock) {
            // listenerLock keeps changes to the listener set from overlapping an event dispatch.
            xletListenerManager.addListener(listener);
        }
        Log.debug(ENTNAME, "addMediaSelectListener exit");
    }

    /**
     * Removes a MediaSelectListener.
     *
     * @param listener the listener to remove
     */
    public void removeMediaSelectListener(MediaSelectListener listener) {
        Log.debug(ENTNAME, "removeMediaSelectListener enter");
        if (listener == null) {
            Log.error(ENTNAME, "removeMediaSelectListener null listener");
            Log.debug(ENTNAME, "removeMediaSelectListener exit");
            return;
        }
        synchronized (listenerLock) {
            xletListenerManager.removeListener(listener);
        }
        Log.debug(ENTNAME, "removeMediaSelectListener exit");
    }

    /**
     * Obtains a Locator[] currently being presented.
     *
     * @return if selections exist: the locator array
     *         if no selection: an zero-length array
     */
    public Locator[] getCurrentSelection() {

        // Components are listed in the order V1, V2, A1, A2, P. Each is the base locator plus one
        // tag, such as "A1:2" for primary audio stream 2. A stream counts only when its id differs
        // from its "none" value and its native state is enabled. With no active player or no base
        // locator, the result is empty.
        if (!isPlayerActive()) {
            return new Locator[0];
        }
        BDLocator currentLocator = getCurrentBaseLocator();
        if (currentLocator == null) {
            return new Locator[0];
        }

        List currentLocatorList = new ArrayList();
        BDLocator bdLocator = null;
        int streamId = 0;

        // retrieve the current videosteam Id.
        streamId = util.getCurrentPrimaryVideoStreamId();
        // Primary video has no "none" value here. It is listed whenever its native state is
        // enabled.
        if (nativeGetStreamState(NATIVE_STREAM_TYPE_V1)) {
            bdLocator = util.constructNewBDLocator(currentLocator, "V1:" + streamId);
            currentLocatorList.add(bdLocator);
        }

        // retrieve the current secondary videosteam Id.
        streamId = util.getCurrentSecondaryVideoStreamId();
        if (streamId != DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER && nativeGetStreamState(NATIVE_STREAM_TYPE_V2)) {
            bdLocator = util.constructNewBDLocator(currentLocator, "V2:" + streamId);
            currentLocatorList.add(bdLocator);
        }

        // check if a primary audiostream is active
        streamId = util.getCurrentPrimaryAudioStreamId();
        if (streamId != DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER && nativeGetStreamState(NATIVE_STREAM_TYPE_A1)) {
            bdLocator = util.constructNewBDLocator(currentLocator, "A1:" + streamId);
            currentLocatorList.add(bdLocator);
        }

        // check if a secondary audiostream exist
        streamId = util.getCurrentSecondaryAudioStreamId();
        if (streamId != DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER && nativeGetStreamState(NATIVE_STREAM_TYPE_A2)) {
            bdLocator = util.constructNewBDLocator(currentLocator, "A2:" + streamId);
            currentLocatorList.add(bdLocator);
        }

        // check if a subtitle stream exist
        streamId = util.getCurrentSubtitlingStreamId();
        if (streamId != DEFAULT_SUBT_STREAM_NUMBER && nativeGetStreamState(NATIVE_STREAM_TYPE_P)) {
            bdLocator = util.constructNewBDLocator(currentLocator, "P:" + streamId);
            currentLocatorList.add(bdLocator);
        }
        return (Locator[]) currentLocatorList.toArray(new Locator[currentLocatorList.size()]);
    }

    /**
     * Adds a new service component to the service presentation.
     * If the presentation of the component is not valid, by definition of the
     * Blu-ray Disc specifications, this method results in the failure of the
     * selection of component, per section 6.3.1 "Media Selection"
     * in the JavaTV specification.
     *
     * @param locator the Locator for the component to add
     * @throws javax.tv.locator.InvalidLocatorException if the locator is not valid
     * @throws javax.tv.service.selection.InvalidServiceComponentException
     *                                  if the component add is not successful
     * @throws javax.tv.service.selection.InsufficientResourcesException
     *                                  if the selection could not be made because some other service
     *                                  selection has allocated the resources necessary to make it
     * @throws java.lang.SecurityException
     *                                  if the caller does not have permission to add the specified
     *                                  service component
     * @throws java.lang.NullPointerException
     *                                  if the locator is null; thrown by implementation
     */
    public void add(Locator locator) throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
        boolean eventSucceeded = false;

        if (locator == null) {
            throw new NullPointerException("Locator cannot be null");
        }
        // The state check comes before the permission check, so a player that is not started
        // yields InsufficientResourcesException for any caller.
        if (!this.isPlayerStarted()) {
            throw new InsufficientResourcesException("Method add() is invoked while JMF player is not in the Started state");
        }
        checkPermission(locator);

        BDLocator tempLoc = util.checkIfLocatorIsBDLocator(locator);

        checkIfLocatorHasOneServiceComponent(tempLoc);

        // Problems found by validateLocator arrive as InvalidPlayListException and are rethrown as
        // InvalidLocatorException, so callers only see the exceptions declared here.
        try {
            util.validateLocator(tempLoc);
        } catch (InvalidPlayListException e) {
            throw new InvalidLocatorException(tempLoc, e.getMessage());
        }

        checkIfLocatorIsPartOfCurrentSelection(tempLoc);

        // Already presented: nothing to do and no event is raised
        if (checkIfServiceComponentIsPartOfCurrentSelection(tempLoc)) {
            return;
        }

        // true means enable. The event carries the caller's original locator.
        eventSucceeded = processLocators(new BDLocator[]{tempLoc}, new boolean[]{true});
        if (eventSucceeded) {
            Log.info(ENTNAME, "Added service component to the presentation : " + locator.toString());
        }

        raiseMediaSelectEvent(eventSucceeded, new Locator[]{locator});
    }

    /**
     * Removes a service component from the service presentation.
     * If the presentation of the component is not valid, by definition
     * of the Blu-ray Disc specifications, this method results
     * in the failure of the removal of component,
     * per section 6.3.1 "Media Selection" in the JavaTV specification.
     *
     * @param locator the Locator for the component to be removed
     * @throws javax.tv.locator.InvalidLocatorException
     *                                  if the locator is not valid
     * @throws javax.tv.service.selection.InvalidServiceComponentException
     *                                  if the removal is not successful, for example, if the component is not
     *                                  part of the current presentation
     * @throws java.lang.SecurityException
     *                                  if the caller does not have permission to remove the specified
     *                                  service component
     * @throws java.lang.NullPointerException
     *                                  if the locator is null; thrown by implementation
     */
    public void remove(Locator locator) throws InvalidLocatorException, InvalidServiceComponentException, SecurityException {
        boolean eventSucceeded = false;

        if (locator == null) {
            throw new NullPointerException("Locator cannot be null");
        }
        // Unlike add(), remove() does not require the Started state and does not validate the
        // locator against the disc. Outside Started, the disable is applied without waiting for a
        // native event.
        checkPermission(locator);

        BDLocator tempLoc = util.checkIfLocatorIsBDLocator(locator);

        checkIfLocatorHasOneServiceComponent(tempLoc);

        if (!checkIfServiceComponentIsPartOfCurrentSelection(tempLoc)) {
            throw new InvalidServiceComponentException(tempLoc, "Service component is not part of the current selection.");
        }

        eventSucceeded = processLocators(new BDLocator[]{tempLoc}, new boolean[]{false});
        if (eventSucceeded) {
            Log.info(ENTNAME, "Removed service component from the presentation : " + locator.toString());
        }

        raiseMediaSelectEvent(eventSucceeded, new Locator[]{locator});
    }

    /**
     * Replaces a service component in the service presentation with a new type stream or a new stream number.
     * If the presentation of the new component is not valid, by definition of the
     * Blu-ray Disc specifications, this method results in the failure of the
     * selection of component, per section 6.3.1 "Media Selection"
     * in the JavaTV specification.
     *
     * @param oldLocator the Locator for the type of component to be changed
     * @param newLocator the Locator for the component to be selected
     *                   <p/>
     *                   throws javax.tv.locator.InvalidLocatorException if the oldLocator is not valid
     *                   throws javax.tv.service.selection.InvalidServiceComponentException if the newLocator is not valid
     * @throws javax.tv.service.selection.InsufficientResourcesException
     *                                     if the selection could not be made because some other service
     *                                     selection has allocated the resources necessary to make it
     * @throws java.lang.SecurityException if the caller does not have permission to remove the specified service component
     * @throws java.lang.NullPointerException
     *                                     if one of the locators inparameter is null; thrown by implementation
     */
    public void replace(Locator oldLocator, Locator newLocator) throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
        boolean eventSucceeded = false;

        if (oldLocator == null || newLocator == null) {
            throw new NullPointerException("Locator cannot be null");
        }
        if (!this.isPlayerStarted()) {
            throw new InsufficientResourcesException("Method replace() is invoked while JMF player is in the Stopped state");
        }
        checkPermission(oldLocator);
        checkPermission(newLocator);

        //Check if mandatory fields for the locators are available
        BDLocator oldTempLoc = util.checkIfLocatorIsBDLocator(oldLocator);
        BDLocator newTempLoc = util.checkIfLocatorIsBDLocator(newLocator);

        checkIfLocatorHasOneServiceComponent(oldTempLoc);
        checkIfLocatorHasOneServiceComponent(newTempLoc);

        // Only the new locator has to belong to the current title, playlist and play item.
        checkIfLocatorIsPartOfCurrentSelection(newTempLoc);

        // A missing old component is reported as InvalidLocatorException, while remove() throws
        // InvalidServiceComponentException for the same case.
        if (!checkIfServiceComponentIsPartOfCurrentSelection(oldTempLoc)) {
            throw new InvalidLocatorException(oldLocator, "Service component is not part of the current selection.");
        }

        // The old component is disabled before the new one is enabled. If disabling fails, the new
        // one is not tried. Only newLocator is named in the event.
        eventSucceeded = processLocators(new BDLocator[]{oldTempLoc, newTempLoc}, new boolean[]{false, true});
        if (eventSucceeded) {
            Log.info(ENTNAME, "Replaced the presentations service component " + oldLocator.toString() + ", with the new service component " + newLocator.toString());
        }

        raiseMediaSelectEvent(eventSucceeded, new Locator[]{newLocator});
    }

    /**
     * Selects a service component to be represented for the service.
     *
     * @param newLocator the Locator for the new component to be selected
     * @throws javax.tv.locator.InvalidLocatorException
     *                                     if the locator is not valid
     * @throws javax.tv.service.selection.InvalidServiceComponentException
     *                                     if the selection is not successful, for example, if the component is
     *                                     not part of the stream currently being presented
     * @throws javax.tv.service.selection.InsufficientResourcesException
     *                                     if the selection could not be made because some other service
     *                                     selection has allocated the resources necessary to make it
     * @throws java.lang.SecurityException if the caller does not have permission to select the specified
     *                                     service component
     * @throws java.lang.NullPointerException
     *                                     if the locator is null; thrown by implementation
     */
    public void select(Locator newLocator) throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
        boolean eventSucceeded = false;

        if (newLocator == null) {
            throw new NullPointerException("Locator cannot be null");
        }
        if (!this.isPlayerStarted()) {
            throw new InsufficientResourcesException("Method select(Locator) is invoked while JMF player is not in the Started state");
        }
        checkPermission(newLocator);

        BDLocator tempLoc = util.checkIfLocatorIsBDLocator(newLocator);

        checkIfLocatorHasOneServiceComponent(tempLoc);

        checkIfLocatorIsPartOfCurrentSelection(tempLoc);

        Locator[] currentLocators = getCurrentSelection();

        BDLocator[] tempLocatorArray = new BDLocator[currentLocators.length + 1];

        System.arraycopy(currentLocators, 0, tempLocatorArray, 0, currentLocators.length);

        // Java initialises this array to false, so every presented component is disabled first and
        // only the new one is enabled. For example, with V1:1 and A1:2 presented, selecting A1:3
        // disables V1:1, disables A1:2, then enables A1:3. A component already in the requested
        // state is passed over without waiting.
        boolean[] actionArray = new boolean[tempLocatorArray.length];

        // The new locator goes last and is the only one to be enabled
        tempLocatorArray[tempLocatorArray.length - 1] = tempLoc;
        actionArray[actionArray.length - 1] = true;

        eventSucceeded = processLocators(tempLocatorArray, actionArray);
        if (eventSucceeded) {
            Log.info(ENTNAME, "New service component selected for the presentation : " + newLocator.toString());
        }

        raiseMediaSelectEvent(eventSucceeded, new Locator[]{newLocator});
    }

    /**
     * Selects from an array of locators to provide a new service presentation.
     *
     * @param newLocators an array of Locators for the new components to be selected
     * @throws javax.tv.locator.InvalidLocatorException
     *                                     if any locator in the array is not valid
     * @throws javax.tv.service.selection.InvalidServiceComponentException
     *                                     if the result is not a valid service presentation
     * @throws javax.tv.service.selection.InsufficientResourcesException
     *                                     if the selection could not be made because some other service
     *                                     selection has allocated the resources necessary to make it
     * @throws java.lang.SecurityException if the caller does not have permission to select the specified
     *                                     service components
     * @throws java.lang.NullPointerException
     *                                     if one of the locators inside locators is null; thrown by
     *                                     implementation
     * @throws java.lang.IllegalArgumentException
     *                                     if the locators is an empty array; thrown by implementation
     */
    public void select(Locator[] newLocators) throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
        boolean eventSucceeded = false;

        // A null array fails here with NullPointerException. Each check below runs over the whole
        // array before the next check starts, so a permission failure on any element is reported
        // before a locator-type problem on another.
        if (newLocators.length == 0) {
            throw new IllegalArgumentException("Array of locators cannot be empty");
        }

        if (!this.isPlayerStarted()) {
            throw new InsufficientResourcesException("Method select(Locator[]) is invoked while JMF player is not in the Started state");
        }

        for (int i = 0; i < newLocators.length; i++) {
            checkPermission(newLocators[i]);
        }

        for (int i = 0; i < newLocators.length; i++) {
            util.checkIfLocatorIsBDLocator(newLocators[i]);
        }

        for (int i = 0; i < newLocators.length; i++) {
            // The elements are cast directly, so each must itself be a BDLocator instance for the
            // cast to succeed.
            checkIfLocatorHasOneServiceComponent((BDLocator) newLocators[i]);
        }

        for (int i = 0; i < newLocators.length; i++) {
            checkIfLocatorIsPartOfCurrentSelection((BDLocator) newLocators[i]);
        }

        BDLocator[] locators = null;
        boolean[] locatorsActionArray = null;
        Locator[] currentSelection = getCurrentSelection();
        locators = new BDLocator[currentSelection.length + newLocators.length];
        locatorsActionArray = new boolean[currentSelection.length + newLocators.length];

        // Copy the previous selection
        System.arraycopy(currentSelection, 0, locators, 0, currentSelection.length);
        // Copy the new array of locators
        System.arraycopy(newLocators, 0, locators, currentSelection.length, newLocators.length);

        boolean[] tempActionMap = new boolean[newLocators.length];

        for (int i = 0; i < tempActionMap.length; i++) {
            tempActionMap[i] = true;
        }

        // The entries for the current selection keep their initial false value, so that selection
        // is disabled before the new locators are enabled in their given order.
        System.arraycopy(tempActionMap, 0, locatorsActionArray, currentSelection.length, tempActionMap.length);

        eventSucceeded = processLocators(locators, locatorsActionArray);
        if (eventSucceeded) {
            Log.info(ENTNAME, "New service components selected for the presentation : ");
            for (int i = 0; i < newLocators.length; i++) {
                Log.info(ENTNAME, newLocators[i].toString());
            }
        }
        // Raise a MediaSelectEvent
        raiseMediaSelectEvent(eventSucceeded, newLocators);
    }

    /**
     * Selects the component of an elementary service media stream that
     * provides the
     * elements of a single service.
     *
     * @param newLocator the locator for the service component to be selected
     * @throws javax.tv.locator.InvalidLocatorException
     *                                     if the locator is not valid
     * @throws javax.tv.service.selection.InvalidServiceComponentException
     *                                     if the target elementary stream does not contain multiple service
     *                                     components associated with different services
     * @throws javax.tv.service.selection.InsufficientResourcesException
     *                                     if the selection could not be made because some other service
     *                                     selection has allocated the resources necessary to make it
     * @see javax.tv.media.MediaSelectControl#select(javax.tv.locator.Locator)
     */
    public void selectServiceMediaComponents(Locator newLocator) throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException {

        if (!this.isPlayerStarted()) {
            throw new InsufficientResourcesException("Method selectServiceMediaComponents() is invoked while JMF player is not in the Started state");
        }
        checkPermission(newLocator);

        MediaSelectEvent event = null;

        //Check if mandatory fields for the locators are available
        BDLocator tempLoc = util.checkIfLocatorIsBDLocator(newLocator);

        try {
            util.validateLocator(tempLoc);
        } catch (InvalidPlayListException e) {
            throw new InvalidLocatorException(tempLoc, e.getMessage());
        }
        checkIfLocatorIsPartOfCurrentSelection(tempLoc);

        // The component tags of newLocator play no part. Every stream type is reset to its default
        // through doSelectAllStreams, and the event carries the locator as returned by
        // checkIfLocatorIsBDLocator.
        if (doSelectAllStreams()) {
            Locator[] locators = new Locator[1];
            locators[0] = tempLoc;
            event = new MediaSelectSucceededEvent(getController(), locators);
            Log.info(ENTNAME, "Selected service media component : " + newLocator.toString());
        } else {
            Locator[] locators = new Locator[1];
            locators[0] = tempLoc;
            event = new MediaSelectFailedEvent(getController(), locators);
        }

        synchronized (listenerLock) {
            xletListenerManager.dispatchEvent(event);
        }
    }


    /**
     * This method should only be used internally for BDJ Java code. Calling this from with external code is not recommended.
     * Call select() for this purpose.
     * Supported components: A1, A2, V1, V2, P.
     */
    private boolean doSelectAllStreams() {
        // Stream types are handled in NATIVE_STREAM_TYPES order (V1, V2, A1, A2, P), each waiting
        // for native confirmation before the next. The first type without confirmation stops the
        // loop, and later types keep their current state.
        synchronized (eventLock) {
            for (int i = 0; i < NATIVE_STREAM_TYPES.length; ++i) {
                // Integer.MIN_VALUE asks setStreamNumber for the default: the default language for
                // A1, A2 and P, DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER for V2, and no change for
                // V1.
                if (!doSetStreamNumberAndWait(NATIVE_STREAM_TYPES[i], Integer.MIN_VALUE))
                    return false;
            }
        }
        return true;
    }

    /**
     * This method should only be used internally for BDJ Java code. Calling this from with external code is not recommended.
     * Call select() for this purpose.
     * Supported components: A1, A2, V1, V2, P.
     */
    private boolean doSetStreamNumberAndWait(int nativeStreamType,  int javaStreamNumber)
    {
        // The stream is enabled only after its number was set. The result is the value of
        // eventReceived once the wait is over, or true when the stream was already enabled.
        eventReceived = false;
        if (setStreamNumber(nativeStreamType, javaStreamNumber)) {
            if (nativeGetStreamState(nativeStreamType)) {
                // Already enabled, so no native event would follow.
                return true;
            }
            waitingForEvent = true;
            streamTypeSelected = nativeStreamType;
            nativeSetStreamState(nativeStreamType, true);
            waitForNativeEvent();
        }
        return eventReceived;
    }


    /**
     * Delivers a media select event to an xlet listener.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        // Within this class, the manager is only given MediaSelectEvent objects to dispatch and
        // MediaSelectListener instances to hold, so these casts hold.
        MediaSelectListener mediaSelectListener = (MediaSelectListener) listener;
        MediaSelectEvent mediaSelectEvent = (MediaSelectEvent) event;
        mediaSelectListener.selectionComplete(mediaSelectEvent);
    }

    public void mediaChange(MediaSelectNativeEvent event) {
        synchronized (eventLock) {

            // A native event for the stream type a selection is waiting on only wakes that waiter.
            // No event is raised here, because add, remove, replace and select raise their own
            // once processLocators returns.
            if (waitingForEvent && streamTypeSelected == event.getStreamType()) {
                eventReceived = true;
                eventLock.notify();
                return;
            }
            event.getState();
            event.getStreamType();

            if (!isPlayerActive()) {
                return;
            }
            BDLocator orgLocator = getCurrentBaseLocator();
            if (orgLocator == null) {
                return;
            }
            // A change in secondary video, audio or subtitles
            int componentId = 0;
            String componentTag = null;
            BDLocator locator = null;

            // Only V2, A1, A2 and P build a locator. For V1, any other value, or a stream at its
            // "none" number, the event still goes out holding a single null locator.
            switch (event.getStreamType()) {

                case NATIVE_STREAM_TYPE_V2:
                    componentTag = "V2:";
                    componentId = util.getCurrentSecondaryVideoStreamId();
                    if (componentId != DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER) {
                        locator = util.constructNewBDLocator(orgLocator, componentTag + componentId);
                    }
                    Log.debug(ENTNAME, "Sec video stream state changed, raising mediaselect event");
                    break;

                case NATIVE_STREAM_TYPE_A1:
                    componentTag = "A1:";
                    componentId = util.getCurrentPrimaryAudioStreamId();
                    if (componentId != DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER) {
                        locator = util.constructNewBDLocator(orgLocator, componentTag + componentId);
                    }
                    Log.debug(ENTNAME, "Pri audio stream state changed, raising mediaselect event");
                    break;

                case NATIVE_STREAM_TYPE_A2:
                    componentTag = "A2:";
                    componentId = util.getCurrentSecondaryAudioStreamId();
                    if (componentId != DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER) {
                        locator = util.constructNewBDLocator(orgLocator, componentTag + componentId);
                    }
                    Log.debug(ENTNAME, "Sec audio stream state changed, raising mediaselect event");
                    break;

                case NATIVE_STREAM_TYPE_P:
                    componentTag = "P:";
                    componentId = util.getCurrentSubtitlingStreamId();
                    if (componentId != DEFAULT_SUBT_STREAM_NUMBER) {
                        locator = util.constructNewBDLocator(orgLocator, componentTag + componentId);
                    }
                    Log.debug(ENTNAME, "PG TS stream state changed, raising mediaselect event");
                    break;

                default:
                    break;
            }
            // This runs with eventLock held and takes listenerLock inside it. Code must therefore
            // never wait for eventLock while holding listenerLock.
            raiseMediaSelectEvent(event.getState(), new Locator[]{locator});
        }
    }

    /**
     * Release internal resources used by this manager. Removes all interal listeners, and sets all references to null.
     */
    public void destroy() {
        // Clearing under listenerLock means raiseMediaSelectEvent sees either the live manager or
        // null, never one being emptied during a dispatch.
        synchronized (listenerLock) {
            xletListenerManager.removeListeners();
            nativeListenerManager.removeListener(this);
            nativePrimaryAudioListenerManager.removeListener(this);
            nativePipListenerManager.removeListener(this);
            nativeSecondaryAudioListenerManager.removeListener(this);
            nativePlaybackPlayItemListenerManager.removeListener(this);

            xletListenerManager = null;
            nativeListenerManager = null;
            nativePrimaryAudioListenerManager = null;
            nativePipListenerManager = null;
            nativeSecondaryAudioListenerManager = null;
            nativePlaybackPlayItemListenerManager = null;
        }
    }

    /**
     * Process the locators given as input parameters, by calling the native
     * nativeSetStreamState function.
     *
     * @param locators       array of locators to be processed
     * @param actionArray    enable or disable a locator. (true = enable, false = disable)
     */
    public boolean processLocators(BDLocator[] locators, boolean[] actionArray) {

        boolean success = true;

        synchronized (eventLock) {

            // Each batch starts with no confirmation. The flag is only set by mediaChange while a
            // matching wait is in progress.
            eventReceived = false;

            // Loop through all locators and process each of their components.
            for (int i = 0; i < locators.length; i++) {
                success = processLocator(locators[i], actionArray[i]);
                if (!success) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Implements the PlaybackPlayItemNativeEventListener interface to receive and
     * act on playItemReached native events. This function causes play item
     * reports to be added to the queue of events scheduled for asynchronous
     * delivery to listeners of this control.
     *
     * @param event Natively issued play item reached event
     */
    public void playItemReached(PlaybackPlayItemNativeEvent event) {
        Log.debug(ENTNAME, "playItemReached received");

        BDLocator currentLocator = getCurrentBaseLocator();
        if (currentLocator == null) {
            Log.error(ENTNAME, "playItemReached no current locator");
            return;
        }

        BDLocator locator = null;

        int id = util.getCurrentPlayItemId();

        // Only report a locator if the primary video stream is enabled.
        if (nativeGetStreamState(NATIVE_STREAM_TYPE_V1)) {
            // This locator names only the title, playlist and play item, with no component tag. It
            // is set only while primary video is enabled; otherwise the event carries null.
            locator = util.constructNewBDLocator(currentLocator, null);
        }
        Log.debug(ENTNAME, "playItemReached: Raising mediaselect event pi=" + event.getPlayItem());
        raiseMediaSelectEvent(true, new Locator[]{locator});
    }

    /**
     * Implements the PrimaryAudioStreamChangedNativeEventListener interface to receive and
     * act on primary audio stream change native events. This function causes
     * the MediaSelect event to be added to the queue of events scheduled for
     * asynchronous delivery to listeners of this control.
     *
     * @param event Native event fired by Primary Audio stream changed
     *              listener manager
     */
    public void primaryAudioStreamChanged(PrimaryAudioStreamChangedNativeEvent event) {
        Log.debug(ENTNAME, "primaryAudioStreamChanged received");
        if (!isPlayerActive()) {
            Log.error(ENTNAME, "primaryAudioStreamChanged player not active, returning");
            return;
        }
        BDLocator currentLocator = getCurrentBaseLocator();
        if (currentLocator == null) {
            Log.error(ENTNAME, "primaryAudioStreamChanged no current locator");
            return;
        }

        BDLocator locator = null;

        int id = util.getCurrentPrimaryAudioStreamId();
        // The event always reports success. Its locator is null when no primary audio stream is
        // selected or the stream is disabled.
        if ((id != DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER) && (nativeGetStreamState(NATIVE_STREAM_TYPE_A1)))
            locator = util.constructNewBDLocator(currentLocator, "A1:" + id);

        Log.debug(ENTNAME, "primaryAudioStreamChanged: Raising mediaselect event");
        raiseMediaSelectEvent(true, new Locator[]{locator});
    }

    /**
     * Implements the SecondaryAudioStreamChangedNativeEventListener interface to receive and
     * act on secondary audio stream change native events. This function causes
     * the MediaSelect event to be added to the queue of events scheduled for
     * asynchronous delivery to listeners of this control.
     *
     * @param event Native event fired by Secondary audio stream changed
     *              listener manager
     */
    public void secondaryAudioStreamChanged(SecondaryAudioStreamChangedNativeEvent event) {
        Log.debug(ENTNAME, "secondaryAudioStreamChanged received");
        if (!isPlayerActive()) {
            Log.error(ENTNAME, "secondaryAudioStreamChanged player not active, returning");
            return;
        }
        BDLocator currentLocator = getCurrentBaseLocator();
        if (currentLocator == null) {
            Log.error(ENTNAME, "secondaryAudioStreamChanged no current locator");
            return;
        }

        BDLocator locator = null;

        int id = util.getCurrentSecondaryAudioStreamId();
        // The event always reports success. Its locator is null when no secondary audio stream is
        // selected or the stream is disabled.
        if ((id != DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER) && (nativeGetStreamState(NATIVE_STREAM_TYPE_A2)))
            locator = util.constructNewBDLocator(currentLocator, "A2:" + id);

        Log.debug(ENTNAME, "secondaryAudioStreamChanged: Raising mediaselect event");
        raiseMediaSelectEvent(true, new Locator[]{locator});
    }

    /**
     * Implements the PiPStatusNativeEventListener interface to receive and
     * act on Picture In Picture native events. This function causes
     * the MediaSelect event to be added to the queue of events scheduled for
     * asynchronous delivery to listeners of this control.
     *
     * @param event Native event fired by the PiP control.
     */
    public void piPStatusChange(PiPStatusNativeEvent event) {
        Log.debug(ENTNAME, "piPStatusChange received");
        if (!isPlayerActive()) {
            Log.error(ENTNAME, "piPStatusChange player not active, returning");
            return;
        }
        BDLocator currentLocator = getCurrentBaseLocator();
        if (currentLocator == null) {
            Log.error(ENTNAME, "piPStatusChange no current locator");
            return;
        }

        BDLocator locator = null;

        int id = util.getCurrentSecondaryVideoStreamId();
        // The event always reports success. Its locator is null when no secondary video stream is
        // selected or the stream is disabled.
        if ((id != DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER) && (nativeGetStreamState(NATIVE_STREAM_TYPE_V2)))
            locator = util.constructNewBDLocator(currentLocator, "V2:" + id);

        Log.debug(ENTNAME, "piPStatusChange: Raising mediaselect event");
        raiseMediaSelectEvent(true, new Locator[]{locator});
    }

    /**
     * Process the specified individual locator, by calling the native
     * nativeSetStreamState function.
     *
     * @param plLocator locator to be processed.
     * @param state action state - enable or disable a locator. (true = enable, false = disable)
     * @return TRUE if successful, otherwise FALSE
     */
    private boolean processLocator(BDLocator plLocator, boolean state) {

        String[] componentTags = plLocator.getComponentTags();

        boolean success = true;

        // Process each component of locator.
        for (int i = 0; i < componentTags.length; i++) {
            success = processLocatorComponent(componentTags[i], state);
            if (!success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Process a locator component i.e. a component tag string, by calling the
     * native nativeSetStreamState function.
     *
     * @param componentTag Component tag of locator to be processed
     * @param enable       action state - enable or disable a component tag. (true =
     *                     enable, false = disable)
     * @return TRUE if successful, otherwise FALSE
     */
    private boolean processLocatorComponent(String componentTag, boolean enable) {
        StringTokenizer st = new StringTokenizer(componentTag, ":");
        String key = st.nextToken() + ":";
        int newStreamType = convertComponentKeyToStreamType(key);
        // A tag has the form "<key>:<number>". For example, "A1:2" gives key "A1:", stream type
        // NATIVE_STREAM_TYPE_A1 (2) and stream number 2. A tag without a colon makes nextToken
        // throw NoSuchElementException, and a non-numeric number part throws
        // NumberFormatException.
        int newStreamNumber = new Integer(st.nextToken()).intValue();

        // If needed, notify new stream selection
        if (enable && needsStreamNumberToBeSet(newStreamType, newStreamNumber)) {
            setStreamNumber(newStreamType, newStreamNumber);
        }

        // These are set before the state check so that a native event arriving as soon as
        // nativeSetStreamState runs is already matched in mediaChange.
        waitingForEvent = true;
        streamTypeSelected = newStreamType;
        if (enable == nativeGetStreamState(newStreamType)) {
            // Stream is already in the requested state, so no native event would follow.
            waitingForEvent = false;
            streamTypeSelected = -1;
            return true;
        }
        nativeSetStreamState(newStreamType, enable);
        // Outside the Started state no native confirmation is waited for, and the change counts as
        // successful.
        if (this.getController().getState() != Controller.Started) {
            // Player not started => no event expected from native code.
            waitingForEvent = false;
            streamTypeSelected = -1;
            return true;
        } else {
            waitForNativeEvent();
            // eventReceived is cleared after it is read, so the next component of the same batch
            // starts with no confirmation.
            boolean success = eventReceived;
            eventReceived = false;
            return success;
        }
    }

    /**
     * Raising media selection event to signal that media selection process has
     * finished
     *
     * @param success true if the media selection was successfull, false otherwise
     * @param locators    Array of Locators
     */
    private void raiseMediaSelectEvent(boolean success, Locator[] locators) {
        // locators must hold at least one element, because the first is logged. That element may
        // itself be null.
        Log.debug(ENTNAME, "raiseMediaSelectEvent:" + "locators =" + locators[0]);
        synchronized (listenerLock) {
            MediaSelectEvent mediaSelectEvent = null;
            if (success) {
                mediaSelectEvent = new MediaSelectSucceededEvent(getController(), locators);
            } else {
                mediaSelectEvent = new MediaSelectFailedEvent(getController(), locators);
            }

            // After destroy() the manager is null and events are dropped.
            if (xletListenerManager != null)
                xletListenerManager.dispatchEvent(mediaSelectEvent);
        }
    }

    /**
     * Wait for a native event. This is used to ensure that a select, add etc
     * method is valid, the methods will wait for an event notification from
     * native code, i.e if StreamSelected == true, reported events will notify
     * the eventLock.
     */
    private void waitForNativeEvent() {

        long waitTime = EVENT_WAIT_TIME;

        try {
            // The loop waits again after a wakeup that did not set eventReceived, and deducts the
            // time already spent, so the total wait stays close to EVENT_WAIT_TIME. For example,
            // with 500 ms and a wakeup after 120 ms, the next wait is 380 ms. A value of zero or
            // less skips waiting, and the caller then sees eventReceived as it already was.
            while (waitTime > 0 && !eventReceived) {
                long startTime = System.currentTimeMillis();
                // wait() needs the monitor of eventLock, so every path here must already hold
                // eventLock, as processLocators and doSelectAllStreams do. Waiting releases the
                // monitor, which is what lets mediaChange enter and call notify.
                eventLock.wait(waitTime);
                waitTime -= System.currentTimeMillis() - startTime;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early. eventReceived keeps the value it had, so the
            // caller reports failure unless the confirmation had already arrived.
            Log.error(ENTNAME, "Thread interrupted: " + e.getMessage());
        }

        // Both fields are reset so that later native events for this stream type take the
        // reporting path in mediaChange instead of being taken as a confirmation.
        waitingForEvent = false;
        streamTypeSelected = -1;
    }

    /**
     * Check if the stream number for a specified stream type will
     * change the current state of the stream.
     *
     * @param type   Stream Type for which stream number is to be changed
     * @param number New stream number
     * @return true, if the new stream number will change the current state of
     *         the stream (needs to be set by a native call), false, otherwise
     */
    private boolean needsStreamNumberToBeSet(int type, int number) {

        boolean changeRequired = false;

        switch (type) {

            case NATIVE_STREAM_TYPE_V1:
                int streamId = util.getCurrentPrimaryVideoStreamId();
                // When the current id equals the type's default (0x1 for V1, 0xFF for V2, A1 and
                // A2, 0xFFF for P), a set is always requested, even if the number is the same. For
                // example, primary audio at 0xFF with a request for 0xFF still returns true.
                if (DEFAULT_PRIMARY_VIDEO_STREAM_NUMBER == streamId
                    || number != streamId) {
                    changeRequired = true;
                }
                break;

            case NATIVE_STREAM_TYPE_V2:
                streamId = util.getCurrentSecondaryVideoStreamId();
                if (DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER == streamId
                    || number != streamId) {
                    changeRequired = true;
                }
                break;

            case NATIVE_STREAM_TYPE_A1:
                streamId = util.getCurrentPrimaryAudioStreamId();
                if (DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER == streamId
                    || number != streamId) {
                    changeRequired = true;
                }
                break;

            case NATIVE_STREAM_TYPE_A2:
                streamId = util.getCurrentSecondaryAudioStreamId();
                if (DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER == streamId
                    || number != streamId) {
                    changeRequired = true;
                }
                break;

            case NATIVE_STREAM_TYPE_P:
                streamId = util.getCurrentSubtitlingStreamId();
                if (DEFAULT_SUBT_STREAM_NUMBER == streamId
                    || number != streamId) {
                    changeRequired = true;
                }
                break;
            default:
                break;

        }

        return changeRequired;
    }

    /**
     * Select the stream number for a specified stream type.
     *
     * @param type   Stream type
     * @param number Stream number
     * @return <code>true</code> if stream number was succesfully set, <code>false</code> otherwise
     */
    private boolean setStreamNumber(int type, int number) {
        try {
            switch (type) {
                // V1 has no stream number control here, so any number is accepted as it is.
                case NATIVE_STREAM_TYPE_V1: {
                    return true;
                }
                case NATIVE_STREAM_TYPE_V2: {
                    if (pipControl == null) {
                        pipControl = (PiPControl) getController().getControl(PiPControl.class.getName());
                    }
                    // Integer.MIN_VALUE is the "use default" marker passed by doSelectAllStreams.
                    if (number == Integer.MIN_VALUE)
                        number = DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER;
                    pipControl.selectStreamNumber(number);
                    return true;
                }
                case NATIVE_STREAM_TYPE_A1: {
                    if (primaryAudioControl == null) {
                        primaryAudioControl = (PrimaryAudioControl) getController().getControl(PrimaryAudioControl.class.getName());
                    }
                    if (number == Integer.MIN_VALUE) {
                        primaryAudioControl.selectDefaultLanguage();
                        return true;
                    }
                    primaryAudioControl.selectStreamNumber(number);
                    return true;
                }
                case NATIVE_STREAM_TYPE_A2: {
                    if (secondaryAudioControl == null) {
                        secondaryAudioControl = (SecondaryAudioControl) getController().getControl(SecondaryAudioControl.class.getName());
                    }
                    if (number == Integer.MIN_VALUE) {
                        secondaryAudioControl.selectDefaultLanguage();
                        return true;
                    }
                    secondaryAudioControl.selectStreamNumber(number);
                    return true;
                }
                case NATIVE_STREAM_TYPE_P: {
                    if (subtitlingControl == null) {
                        subtitlingControl = (SubtitlingControl) getController().getControl(SubtitlingControl.class.getName());
                    }
                    if (number == Integer.MIN_VALUE) {
                        subtitlingControl.selectDefaultLanguage();
                        return true;
                    }
                    subtitlingControl.selectStreamNumber(number);
                    return true;
                }
                // Unknown types, including the -1 from convertComponentKeyToStreamType, end up
                // here.
                default:
                    return false;
            }
        } catch (NotAuthorizedException nae) {
            Log.debug(ENTNAME, "setStreamNumber(): " + nae);
        } catch (StreamNotAvailableException snae) {
            Log.debug(ENTNAME, "setStreamNumber(): " + snae);
        }
        return false;
    }

    /**
     * Get the native streamId from the corresponding locator component key.
     *
     * @param key Component key
     * @return corresponding stream id
     */
    private int convertComponentKeyToStreamType(String key) {
        if ("A1:".equals(key)) {
            return NATIVE_STREAM_TYPE_A1;
        } else if ("A2:".equals(key)) {
            return NATIVE_STREAM_TYPE_A2;
        } else if ("V1:".equals(key)) {
            return NATIVE_STREAM_TYPE_V1;
        } else if ("V2:".equals(key)) {
            return NATIVE_STREAM_TYPE_V2;
        } else if ("P:".equals(key)) {
            return NATIVE_STREAM_TYPE_P;
        } else {
            return -1;
        }
    }

    /**
     * Checks if a given locator is part of the current selection to which
     * DVBMediaSelectControlImpl is restricted, otherwise an
     * InvalidServiceComponentException will be thrown.
     *
     * @param locator The locator to investigate
     * @throws javax.tv.service.selection.InvalidServiceComponentException
     *          Throws an InvalidServiceComponentException if the locator is
     *          not part of the current selection to which DVBMediaSelectControlImpl is
     *          restricted.
     */
    private void checkIfLocatorIsPartOfCurrentSelection(BDLocator locator) throws InvalidServiceComponentException {

        // The locator must point into a playlist or play item at all.
        if (!locator.isPlayListItem()) {
            throw new InvalidServiceComponentException(locator, "Locator does not refer to a playlist or playitem");
        }
        // A title, playlist or play item number of -1 means unspecified and is not compared. Any
        // number given must match the one currently playing.
        if (locator.getTitleNumber() != -1) {
            if (locator.getTitleNumber() != util.getCurrentTitleNumber()) {
                throw new InvalidServiceComponentException(
                        locator,
                        "Locator is not part of the current selection to which this MediaSelectContol is restricted");
            }
        }
        if (locator.getPlayListId() != -1) {
            if (locator.getPlayListId() != util.getCurrentPlayListId()) {
                throw new InvalidServiceComponentException(
                        locator,
                        "Locator is not part of the current selection to which this MediaSelectContol is restricted");
            }
        }
        if (locator.getPlayItemId() != -1) {
            if (locator.getPlayItemId() != util.getCurrentPlayItemId()) {
                throw new InvalidServiceComponentException(
                        locator,
                        "Locator is not part of the current selection to which this MediaSelectContol is restricted");
            }
        }
    }

    /**
     * Check if a given service component is part of the
     * current service component.
     *
     * @param locator the locator of the service component
     * @return true if the service component is part of the
     *         current service components, false otherwise.
     */
    private boolean checkIfServiceComponentIsPartOfCurrentSelection(BDLocator locator) {

        // First retrieve the current title, playlist and playitem.
        TitleImpl title = util.getTitle(util.getCurrentTitleNumber());
        PlayListImpl playList = util.getPlayList(title, util.getCurrentPlayListId());
        PlayItemImpl playItem = util.getPlayItem(playList, util.getCurrentPlayItemId());

        // If the playItem is undefined or there is no component tag in the locator, then this service component is currently not part of the current selection
        String[] tags = locator.getComponentTags();
        // Only the first component tag is looked up in the current play item. With no play item or
        // no tag, the component counts as not presented.
        org.bluray.ti.TitleComponent component = (playItem == null || tags == null || tags.length <= 0)
            ? null
            : util.getTitleComponent(playItem, tags[0]);

        if (component == null) {
            return false;
        }

        // Check the node is currently enabled.
        StringTokenizer st = new StringTokenizer(locator.getComponentTags()[0], ":");
        String key = st.nextToken() + ":";
        int streamType = convertComponentKeyToStreamType(key);
        // A key that maps to no stream type gives false.
        if (streamType >= 0) {
            // Check node's state
            return nativeGetStreamState(streamType);
        }
        return false;
    }

    /**
     * Checks the number of service components in the given locator.
     * An InvalidServiceComponentException will be thrown if the number of
     * service components is not one.
     *
     * @param locator The locator to investigate
     * @throws javax.tv.service.selection.InvalidServiceComponentException
     *          Throws an exception which describes the
     *          error.
     */
    private void checkIfLocatorHasOneServiceComponent(BDLocator locator) throws InvalidServiceComponentException {

        // Exactly one component tag is required: zero tags and more than one are both rejected.
        if (locator.getComponentTags() == null || locator.getComponentTags().length == 0) {
            throw new InvalidServiceComponentException(
                locator,
                "Locator should have a component tag since it represents a service component.");
        }
        if (locator.getComponentTags().length > 1) {
            throw new InvalidServiceComponentException(locator, "Locator should only have one component tag since it represents a service component.");
        }
    }

    /**
     * Constructs a base locator associated with the current selection.
     */
    private BDLocator getCurrentBaseLocator() {

        TitleImpl title = util.getTitle(util.getCurrentTitleNumber());
        PlayListImpl playList = util.getPlayList(title, util.getCurrentPlayListId());
        Log.debug(ENTNAME, "currentPlayList=" + playList + ", current play item id=" + util.getCurrentPlayItemId());
        PlayItemImpl playItem = util.getPlayItem(playList, util.getCurrentPlayItemId());

        // With no current play item, -1 is used, which leaves the play item unspecified.
        int playItemId = (playItem == null) ? -1 : playItem.getPlayItemId();
        try {
            return new BDLocator(null, title.getNumber(), playList.getId(), playItemId, -1, null);
        } catch (org.davic.net.InvalidLocatorException e) {
            Log.error(ENTNAME, e, "Unable to construct BDLocator");
        }
        // Returns null when BDLocator rejects the values. Callers treat null as nothing to report.
        return null;
    }


    private void checkPermission(Locator locator) throws SecurityException {
        // AccessController.checkPermission throws AccessControlException, a SecurityException,
        // when the calling context lacks MediaSelectPermission for this locator.
        MediaSelectPermission select = new MediaSelectPermission(locator);
        AccessController.checkPermission(select);
    }

    /**
     * Enables or disables one stream type. In the Started state the change is confirmed later
     * through mediaChange.
     */
    private native int nativeSetStreamState(int streamType, boolean enable);

    /**
     * Reports whether the stream type is currently enabled.
     */
    private native boolean nativeGetStreamState(int streamType);

}
