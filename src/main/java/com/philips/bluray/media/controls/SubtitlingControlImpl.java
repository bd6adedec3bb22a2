package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;
import javax.tv.service.navigation.StreamType;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.TextSubtitleNotAvailableException;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.CodingType;
import org.bluray.ti.TitleComponent;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.NotAuthorizedException;
import org.dvb.media.SubtitleAvailableEvent;
import org.dvb.media.SubtitleListener;
import org.dvb.media.SubtitleNotAvailableEvent;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;

/**
 * Control to manage the subtitling feature.
 */

public class SubtitlingControlImpl extends GenericControl implements SubtitlingControl, SubtitleAvailableNativeEventListener,
        MediaSelectNativeEventListener, ListenerAdapter, ControllerListener {
    /**
     * Bit 30 of register 2. isPipSubtitleMode reports PiP display whenever this bit is set,
     * whatever the other bits hold.
     */
    private static final int MASK_PIP_STN = 0x40000000;

    /**
     * Bit 31 of register 2, the subtitle display flag read by isSubtitlingOn. It is the sign bit
     * of an int, so the test must be "!= 0" and never "> 0".
     */
    private static final int MASK_DISP_S_FLAG = 0x80000000;

    /**
     * Keeps the low 8 bits of register 12, the user style number; for example 0x00000507 & 0xFF
     * gives 7. getSubtitleStyle treats 255 as no style selected.
     */
    private static final int MASK_USERSTYLE_NUMBER = 0xFF;

    /**
     * Stream type number that mediaChange accepts; events carrying any other number are ignored.
     */
    private static final int NATIVE_STREAM_TYPE_P = 4;

    /**
     * List of listeners to dispatch xlet supplied events.
     */

    private ListenerManager xletListenerManager = null;

    /**
     * The list of native listeners as used to register native events.
     */

    private ListenerManager nativeSubtitleAvailableListenerManager = null;

    /**
     * Both native managers register this object itself as the listener. Whether it is registered
     * depends on the player state and on whether any xlet listener remains.
     */
    private ListenerManager nativeMediaSelectListenerManager = null;

    /**
     * List of listeners to dispatch internally used events. A listener should
     * not be removed using this list by others than internal users.
     */

    private ListenerManager internalListenerManager = null;

    /**
     * Guards native registration so that xlet add/remove, controller transitions and destroy never
     * interleave their add and remove calls.
     */
    private final Object listenerLock = new Object();

    private final String ENTNAME = getClass().getName();

    /**
     * Codes from nativeGetSubtitlingType; getCurrentSubtitleType maps only these two to a
     * CodingType.
     */
    private static final int PRESENTATION_GRAPHICS = 1;

    private static final int TEXT_SUBTITLE = 2;

    // used to calculate the acceptable change in rate. Any change bigger than
    // OFFSET will cause changes in the java layer, otherwise it is ignored.
    private static final double OFFSET = 0.0001;

    /**
     * Creates the SubtitlingControlImpl
     * 
     * @param handler
     *            is the Player that also implements this control
     */
    public SubtitlingControlImpl(Handler handler) {
        super(handler);

        nativeSubtitleAvailableListenerManager = SubtitleAvailableListenerManagerFactory.getInstance().getListenerManager();
        nativeMediaSelectListenerManager = MediaSelectListenerManagerFactory.getInstance().getListenerManager();

        // Both managers get this object as the adapter, so delivery always goes through
        // transmitEvent.
        internalListenerManager = new PlainListenerManager(this);
        xletListenerManager = new CleanListenerManager(this);

        // Needed so that controllerUpdate can attach or detach the native listeners as the player
        // becomes active or inactive.
        handler.addInternalControllerListener(this);

    }

    /**
     * This function allows querying the subtitling mode about display it in PIP
     * sub-video. If subtitling is currently not displayed or subtitling is
     * displayed in full screen, calling this function shall not allow
     * application to change the subtitling into display in PIP sub-video;
     * SubtitlingMode = this.isPipSubtitleMode(). In this case, this function
     * shall return false.
     * 
     * @return Return false if display subtitling in full screen; return true if
     *         display it in PIP sub-video.
     */
    public boolean isPipSubtitleMode() {
        int psr;
        RegisterAccess reg;
        boolean b;

        reg = RegisterAccess.getInstance();

        psr = reg.getPSR(RegisterAccess.PSR_PG_TXTST_STN);

        b = (psr & MASK_PIP_STN) != 0;

        return b;
    }

    /**
     * This function allows changing the subtitling mode about display it in PIP
     * sub-video, If in full screen.
     * 
     * @param b
     *            Change the subtitling mode into display it in PIP sub-video if
     *            the value is true; There are two cases to invoke to change the
     *            subtitling mode. First, subtitling is displayed in full
     *            screen; and the other is subtitling is displayed in PIP
     *            sub-video. If the new mode is same with the current mode, then
     *            return the current mode immediately.
     * 
     * @return Return false if display subtitling in full screen; return true if
     *         display it in PIP sub-video.
     */
    public boolean setPipSubtitleMode(boolean b) {

        // Returns the requested mode, not the native result and not the mode read back from
        // register 2.
        nativeSetSubtitlingMode(b);
        return b;
    }

    /**
     * Native function for setting the PIP subtitling mode.
     * 
     * @param b
     *            true to display subtitling in PIP sub-video, false to display
     *            it in full screen
     * 
     * @return the native result code
     */
    native int nativeSetSubtitlingMode(boolean b);

    /**
     * The available Language<BR>
     * 
     * @return list of available languages
     */
    public String[] listAvailableLanguages() {
        String currentLanguage;
        String[] languagesObj;
        // The contains check drops duplicates while keeping first-seen order, so two "eng"
        // components yield one entry. Null and zero-length languages are left out.
        List languages = new Vector();

        List subtitles = getSubtitleComponents();
        Iterator iterator = subtitles.iterator();
        while (iterator.hasNext()) {
            currentLanguage = ((TitleComponent) iterator.next()).getAssociatedLanguage();
            if ((currentLanguage != null && currentLanguage.length() != 0) && !languages.contains(currentLanguage)) {
                languages.add(currentLanguage);
            }
        }

        languagesObj = new String[languages.size()];
        languagesObj = (String[]) languages.toArray(languagesObj);
        return languagesObj;
    }

    /**
     * Set user interface subtitling language<BR>
     * This method sets one of the language described in the present SPI. Only
     * user's modulation should influence the subtitling language selection
     * 
     * @param language
     *            sets the wanted language as a ISO639 organization concatenation
     *            of language affiliation of 3 letter code
     * @exception LanguageNotAvailableException
     *                when specified subtitling language, for whatever reason, is
     *                not available, containing reason code to described the
     *                current situation
     * @exception NotAuthorizedException
     *                indicates a permission error occurs in accordance with the
     *                function request
     */
    public void selectLanguage(String language) throws LanguageNotAvailableException, NotAuthorizedException {
        String currentLanguage;

        // Components are tried in order. If the stream of a matching component is unavailable, the
        // next component with the same language is tried before giving up.
        List subtitles = getSubtitleComponents();
        Iterator iterator = subtitles.iterator();
        while (iterator.hasNext()) {
            TitleComponent component = (TitleComponent) iterator.next();
            currentLanguage = component.getAssociatedLanguage();
            if (currentLanguage != null && currentLanguage.equals(language)) {
                try {
                    selectStreamNumber(component.getStreamNumber());
                    Log.info(ENTNAME, new StringBuffer().append("Selected subtitling language ").append(language).toString());
                    return;
                } catch (StreamNotAvailableException e) {
                    // do nothing, just keep searching
                }
            }
        }
        // Reached when no component has the language, or when every matching stream was
        // unavailable.
        throw new LanguageNotAvailableException("Language not found in the current service list");

    }

    /**
     * Checks the current user interface subtitling language<BR>
     * 
     * @return the language already set subtitling in ISO 639 in 3 letters codes
     */
    public String getCurrentLanguage() {
        List subtitles;
        Iterator iterator;
        String language;
        int stream;

        stream = getCurrentStreamNumber();

        // Outside 1..255 means no stream is selected, so this returns null. A valid stream with no
        // matching component returns "" instead.
        if (stream < 1 || stream > 255) {
            return null;
        }

        subtitles = getSubtitleComponents();
        iterator = subtitles.iterator();
        while (iterator.hasNext()) {
            TitleComponent item = (TitleComponent) iterator.next();

            if (item.getStreamNumber() == stream) {
                language = item.getAssociatedLanguage();
                return language;
            }

        }

        return "";

    }

    /**
     * Selects the default subtitling language<BR>
     * 
     * @exception NotAuthorizedException
     *                indicates a permission error occurred in accordance with
     *                the function request
     * 
     * This method sets the default subtitling language Only user's modulation
     * should be taken account in the selection of language subtitling
     * 
     */
    public String selectDefaultLanguage() throws NotAuthorizedException {

        int ret = nativeSetDefaultSubtitlingLanguage();

        // Every nonzero native result is reported as an authorization failure.
        if (ret != 0) {
            throw new NotAuthorizedException("No authorization to complete this function");
        }

        Log.info(ENTNAME, "Selected the default subtitling language ");
        // Reads back whichever language the native layer chose.
        return getCurrentLanguage();

    }

    /**
     * This method sets the subtitling stream number to be displayed<BR>
     * 
     * @param streamNumber
     *            value from 1 to 255<BR>
     * @throws StreamNotAvailableException
     *             when the stream with the streamNumber value is not available
     */
    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
        int ret = nativeSetSubtitlingStream(streamNumber);

        // Only -994 raises; every other native result is logged as a successful selection.
        if (ret == -994) {
            throw new StreamNotAvailableException("The requested stream is not available");
        }

        Log.info(ENTNAME, new StringBuffer().append("Selected subtitling stream ").append(streamNumber).toString());

        Log.info(ENTNAME, "Sleep in selectStreamNumber started ");
        Log.info(ENTNAME, "Sleep in selectStreamNumber finished ");
    }

    /**
     * Find the available range of Streams<BR>
     * 
     * @return array of the available stream numbers
     */
    public int[] listAvailableStreamNumbers() {
        int intval;
        Enumeration elements;
        int[] result;
        List streams = new Vector();

        // search for all the available stream numbers.
        TitleComponent item;
        List subtitles = getSubtitleComponents();
        Iterator iterator = subtitles.iterator();
        while (iterator.hasNext()) {
            item = (TitleComponent) iterator.next();
            intval = item.getStreamNumber();
            // Wrapped so that Vector.contains compares by value; duplicate stream numbers collapse
            // and first-seen order is kept.
            Integer i = new Integer(intval);
            if (!streams.contains(i)) {
                streams.add(i);
            }
        }

        elements = ((Vector) streams).elements();
        intval = 0;
        // Sized after the duplicates are removed, so every slot gets filled.
        result = new int[streams.size()];
        while (elements.hasMoreElements()) {
            result[intval] = ((Integer) elements.nextElement()).intValue();
            intval++;
        }
        return result;
    }

    /**
     * Checks the selected subtiling stream number<BR>
     * 
     * @return the selected stream number, from 1 to 255
     */
    public int getCurrentStreamNumber() {
        SIUtil si = SIUtil.getInstance();
        int streamId = si.getCurrentSubtitlingStreamId();
        return streamId;

    }

    /**
     * This method selects if subtitling is hidden or visible<BR>
     * 
     * @param b
     *            true if you want to make the subtitling visible; otherwise false
     *            the subtitle will not be visualized<BR>This method sets the
     *            subtitling selection from the user interface The returned
     *            value is the previous values, for user interface control reasons
     * 
     */
    public boolean setSubtitling(boolean b) {
        boolean displayed;

        Log.info(ENTNAME, "Someone tries to set subtitling on");
        // Before the player starts, nothing reaches the native layer and false is returned.
        if (!isPlayerStarted()) {
            Log.info(ENTNAME, "but the player was not yet started");
            return false;
        }

        // Read before the native call so that the caller gets the previous state, not the new one.
        displayed = isSubtitlingOn();

        nativeSetSubtitlingState(b);

        if (b) {
            Log.info(ENTNAME, "Subtitling is turned ON");
        } else {
            Log.info(ENTNAME, "Subtitling is turned OFF");
        }

        return displayed;

    }

    native int nativeSetSubtitlingState(boolean b);

    /**
     * Not supported; this method does nothing.
     * 
     * @param streamId
     *            number
     * @throws StreamNotAvailableException
     *             when no such stream is available
     */
    public void selectSubtitle(int streamId) throws StreamNotAvailableException {
    }

    /**
     * This method sets the style of the text based subtitle in the case that
     * text based subtitle is present.
     * 
     * @param styleId
     *            the style number to select.
     * @exception SubtitleStyleNotAvailableException
     *                when no such style is there.
     * @exception TextSubtitleNotAvailableException
     *                when no text based subtitle is there.
     */
    public void setSubtitleStyle(int styleId) throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException {

        Log.info(ENTNAME, new StringBuffer().append("setSubtitleStyle entered :  ").append(styleId).toString());

        // Call the native function
        int result = nativeSetSubtitlingStyle(styleId);
        if (result == -993) // TextSubtitleNotAvailable
        {
            throw new TextSubtitleNotAvailableException("The requested subtitle style is not TextSubtitle");
        } else if (result == -992) // SubtitleStyleNotAvailable
        {
            throw new SubtitleStyleNotAvailableException("The subtitle style is not available");
        }

        // Any result other than -993 or -992, success included, reaches this point.
        Log.info(ENTNAME, new StringBuffer().append("Selected subtitling style ").append(styleId).toString());

    }

    native int nativeSetSubtitlingStyle(int style);

    native int nativeSetSubtitlingStream(int streamNumber);

    /**
     * This method gets the coding type of the current subtitle.
     * 
     * @return CodingType.PRESENTATION_GRAPHICS or CodingType.TEXT_SUBTITLE if
     *         subtitle is available. If subtitle is not available, return null.
     */
    public CodingType getCurrentSubtitleType() {

        CodingType type;
        int codingType;

        Log.info(ENTNAME, "Sleep in getCurrentSubtitleType started ");
        Log.info(ENTNAME, "Sleep in getCurrentSubtitleType finished ");

        codingType = nativeGetSubtitlingType();

        // -990 and any unrecognised code both give null; only 1 and 2 produce a coding type.
        if (codingType == -990)
            // input stream not available
            type = null;
        else if (codingType == PRESENTATION_GRAPHICS)
            type = CodingType.PRESENTATION_GRAPHICS;
        else if (codingType == TEXT_SUBTITLE)
            type = CodingType.TEXT_SUBTITLE;
        else
            type = null;

        return type;
    }

    native int nativeGetSubtitlingType();

    /**
     * This method get the style of the text based subtitle in the case that
     * text based subtitle is present.
     * 
     * @return the current style number, from 1 to 25.
     * @exception SubtitleStyleNotAvailableException
     *                when no such style is there or the style is invalid.
     * @exception TextSubtitleNotAvailableException
     *                when no text based subtitle is there.
     */
    public int getSubtitleStyle() throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException {
        int styleNumber;

        // Checked first, so a presentation graphics stream raises
        // TextSubtitleNotAvailableException even if register 12 holds a style.
        if (getCurrentSubtitleType() != CodingType.TEXT_SUBTITLE)
            throw new TextSubtitleNotAvailableException("The current subtitle style is not TextSubtitle");

        styleNumber = getUserStyleNumber();

        // 255 is tested before the range so it gets its own message. Values 0 and 26..254 are
        // reported as invalid.
        if (styleNumber == 255)
            throw new SubtitleStyleNotAvailableException("The subtitle style is not available or selected.");
        if (styleNumber < 1 || styleNumber > 25)
            throw new SubtitleStyleNotAvailableException("The current subtitle style is not valid");

        return styleNumber;

    }

    /**
     * This method will read the user style number from PSR reg 12 and return
     * the same.
     * 
     * @return the user style number
     */
    int getUserStyleNumber() {
        RegisterAccess reg;
        int psr;

        reg = RegisterAccess.getInstance();
        psr = reg.getPSR(RegisterAccess.PSR_USER_STYLE_NR);
        psr = psr & MASK_USERSTYLE_NUMBER;

        return psr;
    }

    /**
     * This function allows querying if the subtitling is turned on or off. The
     * isSubtitlingOn() method shall be implemented by all subtitling control
     * implementations.
     * 
     * @return true if the subtitling is turned on
     * 
     */

    public boolean isSubtitlingOn() {

        // Reports off before the player starts, whatever the register bit says.
        if (isPlayerStarted() == false)
            return false;

        int psr;
        RegisterAccess reg;
        boolean b;

        reg = RegisterAccess.getInstance();

        psr = reg.getPSR(RegisterAccess.PSR_PG_TXTST_STN);

        b = (psr & MASK_DISP_S_FLAG) != 0;

        return b;

    }

    /**
     * This method adds SubtitleListener implementations to notify user when
     * subtitles are available<BR>
     * 
     * @param subtitleListener
     *            may be null and a new listener is registered at native layer
     *            always
     * 
     * 
     */
    public void addSubtitleListener(SubtitleListener subtitleListener) {

        // Native registration repeats on every add, even for a null listener, so native events
        // flow while any xlet listener is registered.
        synchronized (listenerLock) {
            // Register Xlet Listener
            xletListenerManager.addListener(subtitleListener);

            // Register Native Listeners
            nativeSubtitleAvailableListenerManager.addListener(this);
            nativeMediaSelectListenerManager.addListener(this);
        }
    }

    /**
     * This method removes SubtitleListener implementations to notify user when
     * subtitles are available<BR>
     * 
     * @param subtitleListener
     *            may be null if you want to remove the current listener
     */
    public void removeSubtitleListener(SubtitleListener subtitleListener) {

        synchronized (listenerLock) {
            // Unregister Xlet Listener
            xletListenerManager.removeListener(subtitleListener);

            // Unregister Native Listeners if no other listeners
            if (!xletListenerManager.hasListeners()) {
                // Native listeners are dropped only when the last xlet listener leaves. The next
                // transition while the player is active adds them again.
                nativeSubtitleAvailableListenerManager.removeListener(this);
                nativeMediaSelectListenerManager.removeListener(this);

            }

        }

    }

    /**
     * Add internal event listener.
     * 
     * @param listener
     *            The listener to add
     */
    public void addInternalSubtitleListener(SubtitleListener listener) {
        // This manager is null after destroy, so this call then does nothing.
        if (internalListenerManager != null) {
            internalListenerManager.addListener(listener);
        }

    }

    /**
     * Remove internal event listener.
     * 
     * @param listener
     *            The listener to remove
     */
    public void removeInternalSubtitleListener(SubtitleListener listener) {
        if (internalListenerManager != null) {
            internalListenerManager.removeListener(listener);
        }

    }

    /**
     * Adapter for both the internal and the xlet managers. Every listener they hold must be a
     * SubtitleListener, or this cast throws.
     */
    public void transmitEvent(EventListener eventListener, EventObject eventObject) {
        SubtitleListener listener = (SubtitleListener) eventListener;
        listener.subtitleStatusChanged(eventObject);
    }

    /**
     * Receives a subtitle available event from the native layer.
     * 
     * @param ev
     *            the native event that occured
     */
    public void subtitleAvailable(SubtitleAvailableNativeEvent ev) {

        // surpress events if player set to other than normal
        if (Math.abs(getController().getRate() - 1.0f) > OFFSET)
            return;

        // dispatch the events to the internal listener.
        internalListenerManager.dispatchEvent(new SubtitleAvailableEvent(this));

        // dispatch the events to the xlet listener.
        xletListenerManager.dispatchEvent(new SubtitleAvailableEvent(this));

    }

    /**
     * Receives a subtitle not available event from the native layer.
     * 
     * @param ev
     *            the native event that occured
     */
    public void subtitleNotAvailable(SubtitleNotAvailableNativeEvent ev) {

        // surpress events if player set to other than normal
        if (Math.abs(getController().getRate() - 1.0f) > OFFSET)
            return;

        // dispatch the events to the internal listener.
        internalListenerManager.dispatchEvent(new SubtitleNotAvailableEvent(this));

        // dispatch the events to the xlet listener.
        xletListenerManager.dispatchEvent(new SubtitleNotAvailableEvent(this));

    }

    /**
     * Receives a subtitle selected event from the native layer.
     * 
     * @param ev
     *            the native event that occured
     */
    public void mediaChange(MediaSelectNativeEvent ev) {
        // only handle subtitle event (and not audio or video!!)
        if (ev.getStreamType() != NATIVE_STREAM_TYPE_P)
            return;

        // selected subtitle event
        if (ev.getState()) {
            // dispatch the events to the internal listener.
            internalListenerManager.dispatchEvent(new SubtitleSelectedEvent(this));
            // dispatch the events to the xlet listener.
            xletListenerManager.dispatchEvent(new SubtitleSelectedEvent(this));
        }
        // deselected subtiltle event
        else {
            // dispatch the events to the internal listener.
            internalListenerManager.dispatchEvent(new SubtitleNotSelectedEvent(this));
            // dispatch the events to the xlet listener.
            xletListenerManager.dispatchEvent(new SubtitleNotSelectedEvent(this));
        }
    }

    /**
     * internal check for keeping listening when player is active.
     */
    public void controllerUpdate(ControllerEvent event) {
        // Only transitions change registration. An active player listens to native events even
        // with no xlet listeners, so internal listeners still receive them.
        if (event instanceof TransitionEvent) {
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    // add as native listeners, will be removed when all xlet
                    // listeners are removed
                    nativeSubtitleAvailableListenerManager.addListener(this);
                    nativeMediaSelectListenerManager.addListener(this);
                } else {
                    // Removal is attempted only while the manager reports listeners.
                    if (nativeSubtitleAvailableListenerManager.hasListeners()) {
                        nativeSubtitleAvailableListenerManager.removeListener(this);
                    }
                    if (nativeMediaSelectListenerManager.hasListeners()) {
                        nativeMediaSelectListenerManager.removeListener(this);
                    }
                }
            }
        }
    }

    /**
     * Returns a collection containing the components of the current title of
     * type SUBTITLE.
     * 
     * @return a list containing SUBTITLE components. If no components of type
     *         SUBTITLE are present, the list returned is empty.
     */
    List getSubtitleComponents() {
        List list;
        SIUtil si = SIUtil.getInstance();

        List components = si.getCurrentTitleComponents();

        list = new ArrayList();
        Iterator iterator = components.iterator();
        while (iterator.hasNext()) {
            TitleComponent component = (TitleComponent) iterator.next();
            // Keeps only SUBTITLES components. A title with none gives an empty list, so callers
            // return empty arrays, null or an exception.
            if (component.getStreamType() == StreamType.SUBTITLES) {
                list.add(component);
            }
        }
        return list;
    }

    /**
     * Function to destroy all listeners registered for subtitling control
     */
    public void destroy() {
        // Holding the lock prevents a concurrent transition from adding native listeners again in
        // the middle of teardown.
        synchronized (listenerLock) {

            // remove the controller listeners
            getController().removeInternalControllerListener(this);

            // unregister all listener managers
            internalListenerManager.removeListeners();
            xletListenerManager.removeListeners();

            // also remove all native listeners
            nativeSubtitleAvailableListenerManager.removeListener(this);
            nativeMediaSelectListenerManager.removeListener(this);

            // declare the managers and let them loose....
            internalListenerManager = null;
            // Only the internal add/remove methods check for null; they become no-ops from here
            // on.
            xletListenerManager = null;
            nativeSubtitleAvailableListenerManager = null;
            nativeMediaSelectListenerManager = null;
        }

    }

    /**
     * Native function that sets the default subtitling language
     * 
     * @return 0 on success
     */
    native int nativeSetDefaultSubtitlingLanguage();

} // SubtitlingControlImpl
