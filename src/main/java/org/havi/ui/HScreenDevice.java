/*
 * Models a screen device that one resource client at a time can reserve, and notifies listeners of
 * reservation and configuration changes. The owner record holds the reservation: reserveDevice,
 * releaseDevice, requestRelease and forceRelease read and update it, and send reserved or released
 * events through the resource listener manager. Configuration listeners come in two kinds: plain
 * ones kept by a listener manager, and template-bound ones kept in an array, which hear of a
 * change only when the concrete background, graphics or video device's current configuration no
 * longer fits their template. Static helpers map resolution and pixel aspect ratio codes to
 * dimensions.
 */
package org.havi.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.awt.Dimension;
import java.util.EventListener;
import java.util.EventObject;

import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;
import org.havi.ui.event.HScreenDeviceReleasedEvent;
import org.havi.ui.event.HScreenDeviceReservedEvent;

public class HScreenDevice
    implements org.davic.resources.ResourceProxy,
               org.davic.resources.ResourceServer
{

    /**
     * Template-bound listeners; every add or remove builds a new array rather than editing this
     * one, and it starts empty rather than null so loops over it need no null check.
     */
    private ListenerTemplate[] configListeners = new ListenerTemplate[0];
    /**
     * Both managers are created in the constructor, each with an adapter that casts events to the
     * listener type it serves.
     */
    private ListenerManager resourceListenerManager = null;
    private ListenerManager screenConfigurationManager = null;

    private static final String IDSTRING            = "screendevice";
    /**
     * Screen aspect ratio of 64:45, returned as a new Dimension on each call to
     * getScreenAspectRatio.
     */
    private static final int SCREENASPECTRATIO_X    = 64;
    private static final int SCREENASPECTRATIO_Y    = 45;
    protected HScreenConfiguration  currentConfig   = null;


    /**
     * Pairs a listener with the template the current configuration must stay compatible with; the
     * same listener may appear in several entries with different templates.
     */
    static class ListenerTemplate
    {
        public HScreenConfigurationListener hscl = null;
        public HScreenConfigTemplate hsct = null;

        ListenerTemplate(HScreenConfigurationListener hscl,
                         HScreenConfigTemplate hsct)
        {
            this.hscl = hscl;
            this.hsct = hsct;
        }
    }


    /**
     * Current reservation; a null client means the device is free, and releaseDevice clears all
     * three fields together.
     */
    Owner owner = new Owner();

    static class Owner
    {
      public org.davic.resources.ResourceClient client = null;
      public int                                priority = 0;
      public org.dvb.application.AppID          appID = null;
    }

    /**
     * The adapters cast blindly, so each manager must only dispatch events of the type its adapter
     * expects, or a ClassCastException follows.
     */
    HScreenDevice()
    {
        resourceListenerManager
            = new CleanListenerManager(new ResourceListenerAdapter());
        screenConfigurationManager
            = new CleanListenerManager(new ScreenConfigurationListenerAdapter());
    }

    // method inherited from ResourceProxy interface.
    public String getIDstring()
    {
        return IDSTRING;
    }

    /**
     * Adds a listener so that this listener will be notified when any change
     * occurs to the status of this {@code HScreenDevice} (event type of
     * supported events is {@code HScreenConfigurationEvent}). A
     * <code>null</code> listener is ignored.
     *
     * @param hscl The listener to be added
     */
    public void addScreenConfigurationListener(HScreenConfigurationListener hscl)
    {
        // A null listener is dropped here so the manager never holds one.
        if (hscl != null)
        {
            screenConfigurationManager.addListener(hscl);
        }
    }

    /**
     * Adds a listener so that this listener will be notified when any change
     * occurs to the status of this {@code HScreenDevice} (event type of
     * supported events is {@code HScreenConfigurationEvent}). The listener will
     * be notified whenever the current HScreenConfiguration has changed and is
     * now not compatible with the HScreenConfigTemplate. The listener will be
     * notified immediately if the current HScreenConfiguration is not compatible
     * with the specified template. Nothing happens if <code>hscl</code> or
     * <code>t</code> is <code>null</code>.
     *
     * @param hscl The listener to be added
     * @param t The template of HScreenConfiguration for which the listener wants
     *          to report
     */
    public void addScreenConfigurationListener(HScreenConfigurationListener hscl,
                                               HScreenConfigTemplate t)
    {
        if ((hscl != null) && (t != null))
        {
            // Appends by copying into an array one longer; with two entries, the new array has
            // length 3 and the new entry goes at index 2.
            ListenerTemplate _listenerTemplate
                    = new ListenerTemplate(hscl, t);
            ListenerTemplate[] newConfigListeners
                    = new ListenerTemplate[configListeners.length + 1];
            System.arraycopy(configListeners, 0, newConfigListeners, 0,
                    configListeners.length);
            newConfigListeners[newConfigListeners.length - 1] = _listenerTemplate;
            configListeners = newConfigListeners;
            // Checks at once, so the listener may receive a report before this method returns.
            fireHScreenConfigurationEventIfNotCompatible(_listenerTemplate);
        }
    }

    /**
     * Removes a listener from the listeners list of this {@code HScreenDevice}.
     * If the listener is not in the list, or <code>hscl</code> is
     * <code>null</code>, nothing will happen.
     *
     * @param hscl The listener to be removed
     */
    public void removeScreenConfigurationListener(HScreenConfigurationListener hscl)
    {
        if (hscl != null)
        {
            // Also drops the plain registration, so a listener added both ways is removed from
            // both.
            screenConfigurationManager.removeListener(hscl);
            int index = -1;
            // Searches again after each removal until nothing matches, since one listener may sit
            // in several entries; for entries [A, B, A] removing A, the first pass gives [B, A],
            // the second [B], the third finds none and stops.
            do
            {
                index = -1;
                for (int i = 0; i < configListeners.length; i++)
                {
                    if (configListeners[i].hscl.equals(hscl))
                    {
                        index = i;
                        break;
                    }
                }
                if (index != -1)
                {
                    if (configListeners.length > 1)
                    {
                        ListenerTemplate newConfigListeners[]
                                = new ListenerTemplate[configListeners.length - 1];
                        // Copies the entries before and after index; for length 3 and index 1, one
                        // entry from position 0, then 3 - 1 - 1 = 1 entry from position 2 into
                        // position 1.
                        System.arraycopy(configListeners, 0, newConfigListeners, 0, index);
                        System.arraycopy(configListeners, index + 1, newConfigListeners,
                                index, (configListeners.length - index) - 1);
                        configListeners = newConfigListeners;
                    }
                    else
                    {
                        // Removing the last entry leaves an empty array, keeping the non-null
                        // rule.
                        configListeners = new ListenerTemplate[0];
                    }
                }
            }
            while (index != -1);
        }
    }

    public java.awt.Dimension getScreenAspectRatio()
    {
        return new java.awt.Dimension(SCREENASPECTRATIO_X, SCREENASPECTRATIO_Y);
    }

    /**
     * A null client returns false and changes nothing. The reservation succeeds at once if the
     * device is free or already held by this client; otherwise, when the holder's priority is 0,
     * the holder is asked to give it up through requestRelease and the result depends on its
     * answer.
     */
    public boolean reserveDevice(org.davic.resources.ResourceClient client)
    {
        boolean ok = false;
        // Captured before any release so a re-reservation by the current holder can be told apart
        // from a new one.
        org.davic.resources.ResourceClient oldClient = getClient();
        if (client != null)
        {
            if (owner.client == null || getClient() == client)
            {
                ok = true;
            }
            else
            {
                if (0 == owner.priority)
                {
                    if (0 == owner.priority) ok = requestRelease();
                    if (0 > owner.priority)
                    {
                        releaseDevice();
                       ok = true;
                    }
                    if (0 < owner.priority) ok = false;
                }
            }
        }

        // Owner fields and the reserved event change only for a new holder: a client re-reserving
        // a device it already holds gets true but no event, while a device freed by requestRelease
        // has a null client and is taken over.
        if (ok && (owner.client == null || owner.client != oldClient))
        {
            owner.client = client;
            owner.priority = 0;
            // Records the calling application's ID alongside the client.
            owner.appID = AppInfo.getAppId();
            resourceListenerManager
                    .dispatchEvent(new HScreenDeviceReservedEvent(this));
        }
        return ok;
    }

    /**
     * Does nothing when the device is free. The owner is cleared before the old client's release
     * and notifyRelease callbacks, so getClient returns null during them and a nested
     * releaseDevice call is a no-op; the released event goes out last.
     */
    public void releaseDevice()
    {
        org.davic.resources.ResourceClient oldClient = getClient();
        if (oldClient != null)
        {
            owner.client = null;
            owner.priority = 0;
            owner.appID = null;
            oldClient.release(this);
            oldClient.notifyRelease(this);
            resourceListenerManager
                    .dispatchEvent(new HScreenDeviceReleasedEvent(this));
        }
    }

    public org.davic.resources.ResourceClient getClient()
    {
        return owner.client;
    }

    public void addResourceStatusEventListener
        (org.davic.resources.ResourceStatusListener listener)
    {
        if (listener != null)
        {
            resourceListenerManager.addListener(listener);
        }
    }

    public void removeResourceStatusEventListener
        (org.davic.resources.ResourceStatusListener listener)
    {
        if (listener != null)
        {
            resourceListenerManager.removeListener(listener);
        }
    }

    /**
     * Picks the compatibility test by the device's concrete type and reports straight to the one
     * listener, bypassing the manager; a device of none of the three types reports nothing.
     */
    private void fireHScreenConfigurationEventIfNotCompatible(ListenerTemplate listenerTemplate)
    {
        HScreenConfigurationEvent event
                = new HScreenConfigurationEvent(this);
        if (this instanceof HBackgroundDevice)
        {
            if (!((HBackgroundDevice) this).getCurrentConfiguration()
                    .isBackgroundCompatibleConfiguration(listenerTemplate.hsct))
            {
                listenerTemplate.hscl.report(event);
            }
        }
        else if (this instanceof HGraphicsDevice)
        {
            if (!((HGraphicsDevice) this).getCurrentConfiguration()
                    .isGraphicsCompatibleConfiguration(listenerTemplate.hsct))
            {
                listenerTemplate.hscl.report(event);
            }
        }
        else if (this instanceof HVideoDevice)
        {
            if (!((HVideoDevice) this).getCurrentConfiguration()
                    .isVideoCompatibleConfiguration(listenerTemplate.hsct))
            {
                listenerTemplate.hscl.report(event);
            }
        }
    }

  /**
   * Asks the current client, if any, to release the device and then
   * releases it regardless of the answer.
   */
  void forceRelease()
  {
    // The client's answer is ignored; releaseDevice runs even if it refuses, and with no client it
    // does nothing.
    org.davic.resources.ResourceClient rc = getClient();
    if (rc != null)
    {
      rc.requestRelease(this, null);
    }

    releaseDevice();
  }

  /**
   * Asks the current client to release the device. If the client agrees
   * but still holds the device, the device is released here.
   *
   * @return whether the client agreed to release the device
   **/
  boolean requestRelease()
  {
    // getClient is used without a null check, so a client must hold the device; reserveDevice
    // calls this only when owner.client is not null.
    boolean ok =
        getClient().requestRelease(this, null);

    // If the client already released the device during the callback, getClient is null and no
    // second release or event occurs.
    if (ok &&
        getClient() != null)
    {
        // The client agreed but did not release the device itself.
        this.releaseDevice();
    }

    return ok;
  }

    /**
     * Every plain listener gets the event, but template-bound ones only when incompatible, so a
     * listener registered both ways can receive two reports for one change.
     */
    void fireHScreenConfigurationEvent()
    {
        screenConfigurationManager.dispatchEvent(new HScreenConfigurationEvent(this));
        for (int i = 0; i < configListeners.length; i++)
        {
            fireHScreenConfigurationEventIfNotCompatible
                    (configListeners[i]);
        }
    }

    // resolution types: 1 = 1920x1080, 2 = 1280x720, 4 = 720x576,
    // 5 = 720x480, 6 = 960x540; anything else yields 3
    static int getResolutionType(Dimension dimension)
    {
        int type = 3;
        // Each test builds a fresh Dimension and compares width and height, so 1280x720 gives 2; a
        // null argument throws NullPointerException.
        if (dimension.equals(getResolutionDimension(1)))
        {   type = 1;   }
        else if (dimension.equals(getResolutionDimension(2)))
        {   type = 2;   }
        else if (dimension.equals(getResolutionDimension(4)))
        {   type = 4;   }
        else if (dimension.equals(getResolutionDimension(5)))
        {   type = 5;   }
        else if (dimension.equals(getResolutionDimension(6)))
        {   type = 6;   }
        return type;
    }

    static Dimension getResolutionDimension(int resolutionType)
    {
        Dimension dimension = null;
        // Codes 3, 4 and any unknown code all give 720x576, so a size such as 640x480 maps to type
        // 3 and back to 720x576, not to itself.
        switch (resolutionType)
        {
            case 1:
                dimension = new Dimension(HD_1920_1080_RES_X, HD_1920_1080_RES_Y);
                break;
            case 2:
                dimension = new Dimension(HD_1280_720_RES_X, HD_1280_720_RES_Y);
                break;
            case 5:
                dimension = new Dimension(SD_720_480_RES_X, SD_720_480_RES_Y);
                break;
            case 6:
                dimension = new Dimension(QHD_960_540_RES_X, QHD_960_540_RES_Y);
                break;
            case 4:
            default:
                dimension = new Dimension(SD_720_576_RES_X, SD_720_576_RES_Y);
                break;
        }
        return dimension;
    }

    static HScreenRectangle getScreenRectangle()
    {
        // Normalised full-screen area: origin 0,0 with width and height 1.
        return new HScreenRectangle(SCREEN_RECTANGLE_X, SCREEN_RECTANGLE_Y,
                                    SCREEN_RECTANGLE_WIDTH, SCREEN_RECTANGLE_HEIGHT);
    }

    static Dimension getPixelAspectRatioDimension(int pixelAspectRatio)
    {
        Dimension dimension = null;
        // Codes 1 to 5 select their ratio; any other code falls back to 1:1.
        switch (pixelAspectRatio)
        {
            case PIXEL_ASPECT_RATIO_1_1:
                dimension = new Dimension(PIXEL_ASPECT_RATIO_1_1_X,
                        PIXEL_ASPECT_RATIO_1_1_Y);
                break;
            case PIXEL_ASPECT_RATIO_11_10:
                dimension = new Dimension(PIXEL_ASPECT_RATIO_11_10_X,
                        PIXEL_ASPECT_RATIO_11_10_Y);
                break;
            case PIXEL_ASPECT_RATIO_120_99:
                dimension = new Dimension(PIXEL_ASPECT_RATIO_120_99_X,
                        PIXEL_ASPECT_RATIO_120_99_Y);
                break;
            case PIXEL_ASPECT_RATIO_48_45:
                dimension = new Dimension(PIXEL_ASPECT_RATIO_48_45_X,
                        PIXEL_ASPECT_RATIO_48_45_Y);
                break;
            case PIXEL_ASPECT_RATIO_64_45:
                dimension = new Dimension(PIXEL_ASPECT_RATIO_64_45_X,
                        PIXEL_ASPECT_RATIO_64_45_Y);
                break;
            default:
                dimension = new Dimension(PIXEL_ASPECT_RATIO_1_1_X,
                        PIXEL_ASPECT_RATIO_1_1_Y);
                break;
        }
        return dimension;
    }

    /**
     * Codes accepted by getPixelAspectRatioDimension; each names the X:Y pair it yields.
     */
    static final int PIXEL_ASPECT_RATIO_1_1     = 1;
    static final int PIXEL_ASPECT_RATIO_11_10   = 2;
    static final int PIXEL_ASPECT_RATIO_120_99  = 3;
    static final int PIXEL_ASPECT_RATIO_48_45   = 4;
    static final int PIXEL_ASPECT_RATIO_64_45   = 5;
    private static final int SCREEN_RECTANGLE_X = 0;
    private static final int SCREEN_RECTANGLE_Y = 0;
    private static final int SCREEN_RECTANGLE_WIDTH = 1;
    private static final int SCREEN_RECTANGLE_HEIGHT = 1;
    private static final int HD_1920_1080_RES_X = 1920;
    private static final int HD_1920_1080_RES_Y = 1080;
    private static final int HD_1280_720_RES_X  = 1280;
    private static final int HD_1280_720_RES_Y  = 720;
    private static final int SD_720_576_RES_X   = 720;
    private static final int SD_720_576_RES_Y   = 576;
    private static final int SD_720_480_RES_X   = 720;
    private static final int SD_720_480_RES_Y   = 480;
    private static final int QHD_960_540_RES_X  = 960;
    private static final int QHD_960_540_RES_Y  = 540;
    private static final int PIXEL_ASPECT_RATIO_1_1_X = 1;
    private static final int PIXEL_ASPECT_RATIO_1_1_Y = 1;
    private static final int PIXEL_ASPECT_RATIO_11_10_X = 11;
    private static final int PIXEL_ASPECT_RATIO_11_10_Y = 10;
    private static final int PIXEL_ASPECT_RATIO_120_99_X = 120;
    private static final int PIXEL_ASPECT_RATIO_120_99_Y = 99;
    private static final int PIXEL_ASPECT_RATIO_48_45_X = 48;
    private static final int PIXEL_ASPECT_RATIO_48_45_Y = 45;
    private static final int PIXEL_ASPECT_RATIO_64_45_X = 64;
    private static final int PIXEL_ASPECT_RATIO_64_45_Y = 45;


    /**
     * Used by the configuration manager; the casts hold only while just HScreenConfigurationEvents
     * are dispatched to HScreenConfigurationListeners.
     */
    static class ScreenConfigurationListenerAdapter implements ListenerAdapter
    {
        public void transmitEvent(EventListener eventListener, EventObject eventObject)
        {
            final HScreenConfigurationListener hscl = (HScreenConfigurationListener) eventListener;
            final HScreenConfigurationEvent event = (HScreenConfigurationEvent) eventObject;
            hscl.report(event);
        }
    }

    /**
     * Used by the resource manager, which dispatches the reserved and released events to
     * ResourceStatusListeners.
     */
    static class ResourceListenerAdapter implements ListenerAdapter
    {
        public void transmitEvent(EventListener eventListener, EventObject eventObject)
        {
            final ResourceStatusListener rsl = (ResourceStatusListener) eventListener;
            final ResourceStatusEvent event = (ResourceStatusEvent) eventObject;
            rsl.statusChanged(event);
        }
    }

}
