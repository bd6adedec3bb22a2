package com.philips.bluray.ti;

import com.philips.bluray.ti.navigation.ServiceDetailsImpl;
import com.philips.bluray.ti.transport.TransportImpl;

import java.util.ArrayList;
import java.util.List;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.RatingDimension;
import javax.tv.service.SIException;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

import org.bluray.net.BDLocator;
import org.bluray.ti.TitleComponent;

/**
 * SIManagerImpl SIManager implementation
 */
public class SIManagerImpl extends SIManager
{
    /**
     * Null until setPreferredLanguage is called. Each instance holds its own value.
     */
    private String preferredLanguage = null;

    /**
     * Created lazily by getRatingDimension. Because the field is static, every SIManagerImpl then
     * shares the one object.
     */
    private static RatingDimension bdRomParentalLock = null;

    private static String[] supportedDimensions =
    { RatingDimensionImpl.BD_ROM_PARENTAL_LOCK };

    /**
     * A single TransportImpl is built when the class loads, and getTransports returns it to every
     * caller.
     */
    private static Transport[] supportedTransports =
    { new TransportImpl() };

    /**
     * @return The preferred language.
     */
    public String getPreferredLanguage()
    {
        return preferredLanguage;
    }

    /**
     * @return The rating systems that are supported by this receiver.
     */
    public String[] getSupportedDimensions()
    {
        return supportedDimensions;
    }

    /**
     * @param name The name of the rating system.
     * @return The rating dimension with the specified name.
     * @throws NullPointerException If name is null.
     * @throws SIException If name does not match any of the supported
     * dimensions.
     */
    public RatingDimension getRatingDimension(String name)
        throws SIException
    {
        if (name == null)
        {
            throw new NullPointerException("Name cannot be null");
        }

        // The only supported name is the sole entry of supportedDimensions. Any other name ends in
        // SIException, including one that differs only in letter case.
        if (supportedDimensions[0].equals(name))
        {
            // The null check and the creation happen under the class lock, so concurrent first
            // calls on any instance get the same object.
            synchronized (SIManagerImpl.class)
            {
                if (bdRomParentalLock == null)
                {
                    bdRomParentalLock =
                        new RatingDimensionImpl(
                            RatingDimensionImpl.BD_ROM_PARENTAL_LOCK, (short) 255);
                }
            }

            return bdRomParentalLock;
        }

        throw new SIException("Unknown rating dimension");
    }

    /**
     * Always throws an InvalidLocatorException.
     * @param locator A Locator object from which the program event is
     * initialized.
     * @param requestor The SIRequestor of this asynchronous request.
     * @return Handle to the SIRequest object.
     * @throws NullPointerException If locator is null.
     * @throws InvalidLocatorException Always, not supported.
     */
    public SIRequest retrieveProgramEvent(
        Locator locator,
        SIRequestor requestor)
        throws InvalidLocatorException,
        SecurityException
    {
        if (locator == null)
        {
            throw new NullPointerException("Locator cannot be null");
        }

        throw new InvalidLocatorException(locator,
            "retrieveProgramEvent is not supported");
    }

    /**
     * Retrieve the requested SIElement instances. <br>
     * Depending on what the locator contains, the ServiceDetails of the title,
     * the playlist, the playitem (also via a playlist mark) and the title
     * components are retrieved. The result is passed asynchronously to the
     * requestor.
     * @param locator The locator for the SI elements. It needs to contain at
     * least a title, playlist or playitem.
     * @param requestor The SIRequestor of this asynchronous request.
     * @return Handle to the SIRequest object.
     * @throws InvalidLocatorException If the locator is not a BDLocator or
     * contains no title, playlist or playitem.
     * @throws NullPointerException If the locator or SIRequestor are null.
     */
    public SIRequest retrieveSIElement(
        Locator locator,
        final SIRequestor requestor)
        throws InvalidLocatorException,
        SecurityException
    {
        if (locator == null || requestor == null)
        {
            throw new NullPointerException("null argument");
        }

        final List result = new ArrayList();
        final SIUtil siUtil = SIUtil.getInstance();

        siUtil.checkIfLocatorIsBDLocator(locator);
        // The cast cannot fail, because the check above throws for anything that is not a
        // BDLocator.
        BDLocator bdLocator = (BDLocator) locator;

        // get the elements
        int titleNumber = bdLocator.getTitleNumber();
        int playListId = bdLocator.getPlayListId();
        int playItemId = bdLocator.getPlayItemId();

        // A negative value means the field is absent, and at least one of the three must be
        // present. Component tags or a mark on their own do not count.
        if (titleNumber < 0 && playListId < 0 && playItemId < 0)
        {
            throw new InvalidLocatorException(locator,
                "Locator does contain a title, playlist or playitem.");
        }

        TitleImpl title = null;
        ServiceDetailsImpl serviceDetails = null;
        if (titleNumber >= 0)
        {
            // An unknown title number is not an error here. The title is left out of the result,
            // and the playlist is then looked up without it.
            title = siUtil.getTitle(titleNumber);

            if (title != null)
            {
                serviceDetails = new ServiceDetailsImpl(title);
                result.add(serviceDetails);
            }
        }

        PlayListImpl playList = null;
        if (playListId >= 0)
        {
            // With a resolved title the playlist must belong to that title. Otherwise it is looked
            // up by id in the whole database.
            if (title != null)
            {
                playList = siUtil.getPlayList(title, playListId);
            }
            else if (title == null)
            {
                playList = siUtil.getPlayList(playListId);
                // NOTE: maybe also include the title for this
                // playlist?
            }

            // The playlist is reported only when no playitem is asked for, so a locator naming a
            // playitem yields the item, not its list.
            if (playList != null && playItemId < 0)
            {
                result.add(playList);
            }

            PlayItemImpl playItem = null;
            if (playItemId >= 0)
            {
                playItem = siUtil.getPlayItem(playList, playItemId);
                if (playItem != null)
                {
                    result.add(playItem);
                }
            }

            // The mark is consulted only when no playitem was resolved. It gives a second route to
            // a playitem through the mark's own playitem id.
            if (playItem == null)
            {
                int markId = bdLocator.getMarkId();
                if (markId >= 0)
                {
                    PlayListMark plm = siUtil.getPlayListMark(playList, markId);
                    playItemId = plm.getPlayItemId();

                    if (playItemId >= 0)
                    {
                        playItem = siUtil.getPlayItem(playList, playItemId);
                        if (playItem != null)
                        {
                            result.add(playItem);
                        }
                    }
                }
            }

            // Tags are resolved only inside the playlist branch. A locator with component tags but
            // no playlist adds no components.
            String[] componentTags = bdLocator.getComponentTags();
            if (componentTags != null && componentTags.length > 0)
            {
                // Each split locator carries exactly one tag, so index 0 is the component to look
                // up in the resolved playitem.
                BDLocator[] bdLocators = siUtil.splitUpBDLocator(bdLocator);

                for (int i = 0; i < bdLocators.length; i++)
                {
                    TitleComponent tc =
                        siUtil.getTitleComponent(playItem, bdLocators[i]
                            .getComponentTags()[0]); // tags is refering to only
                                                     // one component

                    if (tc != null)
                    {
                        result.add(tc);
                    }
                }
            }
        }

        // the following SIRetrievable should be returned asynch
        new Thread("J-SI_NOT_ELEM")
        {

            public void run()
            {
                // The requestor is always called back on a new thread, never on the caller's. An
                // empty result is reported as DATA_UNAVAILABLE rather than as an empty success.
                if (result.size() == 0)
                {
                    requestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                }
                else
                {
                    requestor.notifySuccess((SIRetrievable[]) result
                        .toArray(new SIRetrievable[result.size()]));
                }
            }

        }.start();

        // The handle cannot cancel the request; the requestor is notified in every case.
        return new SIRequestImpl();
    }

    /**
     * Retrieve the ServiceDetails. The details are retrieved using the title
     * number of the locator. The retrieved details are passed to the
     * SIRequestor instance.
     * @param locator A Locator object from which the service details are
     * initialized.
     * @param requestor The SIRequestor of this asynchronous request.
     * @return Handle to the SIRequest object.
     * @throws InvalidLocatorException If the locator is not a BDLocator.
     * @throws NullPointerException If the locator or SIRequestor are null.
     */
    public SIRequest retrieveServiceDetails(
        Locator locator,
        final SIRequestor requestor)
        throws InvalidLocatorException,
        SecurityException
    {
        if (locator == null || requestor == null)
        {
            throw new NullPointerException("null argument");
        }

        SIUtil siUtil = SIUtil.getInstance();

        siUtil.checkIfLocatorIsBDLocator(locator);
        BDLocator bdlocator = (BDLocator) locator;
        // get the title number from the locator
        int titleNumber = bdlocator.getTitleNumber();
        final SIRetrievable[] r;
        ServiceDetailsImpl serviceDetails = null;

        // A negative title number means the locator names no title. The failure is still delivered
        // on a separate thread.
        TitleImpl title = (titleNumber >= 0) ? siUtil.getTitle(titleNumber) : null;
        if (title != null)
        {
            serviceDetails = new ServiceDetailsImpl(title);
            r = new SIRetrievable[]
            { serviceDetails };

            // Notification runs on its own thread, so the requestor is never called back from
            // inside this method.
            new Thread()
            {

                public void run()
                {
                    // the call back should be done asynchronous
                    requestor.notifySuccess(r);
                }
            }.start();

        }
        else
        // no service with this titlenumber
        {
            new Thread("SI_NOT_DET")
            {

                public void run()
                {
                    requestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                }
            }.start();
        }
        return new SIRequestImpl();
    }

    /**
     * @param locator A Locator object from which the service is initialized (a
     * locator from any base transport service domain is required).
     * @return The service instance with the specified locator.
     * @throws InvalidLocatorException If the locator is not a BDLocator or
     * does not specify a title.
     * @throws NullPointerException If locator is null.
     * @throws SecurityException If the caller does not have
     * javax.tv.service.SIPermission JavaTV permission.
     */
    public Service getService(Locator locator)
        throws InvalidLocatorException,
        SecurityException
    {
        if (locator == null)
        {
            throw new NullPointerException("Locator cannot be null");
        }

        SIUtil siUtil = SIUtil.getInstance();

        siUtil.checkIfLocatorIsBDLocator(locator);
        BDLocator bdLocator = (BDLocator) locator;

        // get the title number from the locator
        int titleNumber = bdLocator.getTitleNumber();
        // Unlike retrieveSIElement, this method requires a title. Playlist and playitem fields are
        // ignored.
        if (titleNumber < 0)
        {
            throw new InvalidLocatorException(locator,
                "No title specified in locator");
        }
        TitleImpl title = siUtil.getTitle(titleNumber);
        if (title == null)
        {
            throw new InvalidLocatorException(locator,
                "Unknown title specified in locator");
        }
        return title;
    }

    /**
     * Retrieve a read-only list of services that match the criteria specified
     * by the filter object.
     * @param filter Key criteria for service instances.
     * @return A list of all services matching any of the characteristics
     * specified in the filter object.
     */
    public ServiceList filterServices(ServiceFilter filter)
    {
        SIUtil siUtil = SIUtil.getInstance();
        TitleImpl[] titles = siUtil.getAllTitles();

        // All titles are wrapped first. ServiceListImpl then applies the filter, and its result
        // replaces the unfiltered list.
        ServiceList serviceList = new ServiceListImpl(titles);
        serviceList = serviceList.filterServices(filter);

        return serviceList;
    }

    /**
     * @return The supported transports.
     */
    public Transport[] getTransports()
    {
        return supportedTransports;
    }

    /**
     * @param locator A Locator object representing the Service component of
     * interest (A locator from any base transport service domain is required).
     * @param doRegister If true, the Service components represented by
     * locator will be received. If false, a registered interest in a Service
     * component will be removed.
     * @throws InvalidLocatorException If the locator is not a valid BDLocator.
     * @throws NullPointerException If locator is null.
     * @throws SecurityException If the caller does not have
     * javax.tv.service.SIPermission JavaTV permission.
     */
    public void registerInterest(
        Locator locator,
        boolean doRegister)
        throws InvalidLocatorException,
        SecurityException
    {
        if (locator == null)
        {
            throw new NullPointerException("Locator cannot be null");
        }
        try
        {
            // The BDLocator is built only to check that the external form parses. A parse failure
            // is rethrown as the JavaTV InvalidLocatorException, and nothing else is recorded.
            @SuppressWarnings("unused")
            BDLocator bdlocator = new BDLocator(locator.toExternalForm());
        }
        catch (org.davic.net.InvalidLocatorException e)
        {
            throw new InvalidLocatorException(locator);
        }
    }

    /**
     * Set the prefered language.
     * @param language Setting new preferred language.
     */
    public void setPreferredLanguage(String language)
    {
        preferredLanguage = language;
    }

}
