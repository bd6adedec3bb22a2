package com.philips.bluray.ti;

import com.philips.bluray.test.Assert;
import com.philips.bluray.ti.navigation.ServiceDetailsImpl;

import javax.tv.locator.Locator;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.ServiceType;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.bluray.ti.TitleType;
import org.davic.net.InvalidLocatorException;

/**
 * The TitleImpl class implements the Title interface as defined by
 * the BD-ROM JavaVideo specification.
 *
 * For more information about Titles please see the JavaDoc of the
 * interface in the API package
 * @see org.bluray.ti.Title
 *
 *
 */
public class TitleImpl implements Title {

    /**
     *  The object is a movie object
     */
    public static final byte MOVIE_OBJECT = 1;

    /**
     *  The object is a BD-J object
     */
    public static final byte BDJ_OBJECT = 2;

    /**
     * HDMV_MOVIE_TITLE
     */
    public static final byte HDMV_MOVIE_TITLE = 0;

    /**
     * HDMV_INTERACTIVE_TITLE
     */
    public static final byte HDMV_INTERACTIVE_TITLE = 1;

    /**
     * BDJ_MOVIE_TITLE
     */
    public static final byte BDJ_MOVIE_TITLE = 2;

    /**
     * BDJ_INTERACTIVE_TITLE
     */
    public static final byte BDJ_INTERACTIVE_TITLE = 3;

    /**
     * the disc id, representing the disc on which this
     * title is located
     */
    private String discId = null;

    /**
     * This variable holds the title number that corresponds to a
     * registered title in the index table.
     * The first playback corresponds
     * to title number 0xFFFF, and the top menu corresponds to
     * title number 0.
     */
    private int number = 0;

    /**
     * This holds the locator for this Title.
     */
    private BDLocator locator = null;

    /**
     * This holds the type for this title (one of the predefined types).
     */
    private TitleType type = null;

    /**
     * FFS: This variable holds the DataRef for this title
     */
    private int dataRef = 0;

    /**
     * The platform line separator.
     */
    private static final String CR = System.getProperty("line.separator");

    /**
     * Creates a title.
     *
     * @param aDiscId      disc id of the disk where this title is located.
     * @param givenNumber  the number of the title
     * @param objectType   the type of object
     * @param playbackType the playback type.
     * @param aDataRef     contains a reference to a BDMV file.
     */
    public TitleImpl(String aDiscId,
                     int givenNumber,
                     int objectType,
                     int playbackType,
                     int aDataRef) {

        // check pre-conditions
        Assert.preCondition(
            (objectType==MOVIE_OBJECT && (
                    playbackType==HDMV_MOVIE_TITLE ||
                    playbackType==HDMV_INTERACTIVE_TITLE
            )) ||
            (objectType==BDJ_OBJECT && (
                    playbackType==BDJ_MOVIE_TITLE ||
                    playbackType==BDJ_INTERACTIVE_TITLE
            )),
            "The titleNumber, objectType and playbackType " +
            "should reference a valid title"
        );

        // Only a movie object with an HDMV type or a BD-J object with a BD-J type passes the check
        // above.
        this.discId = aDiscId;
        this.number = givenNumber;

        // Depending object type/number and title dataType
        if (objectType == MOVIE_OBJECT) {
            // Any accepted playback type other than HDMV_MOVIE_TITLE becomes HDMV_INTERACTIVE.
            if (playbackType == HDMV_MOVIE_TITLE)
                this.type = TitleType.HDMV_MOVIE;
            else
                this.type = TitleType.HDMV_INTERACTIVE;
        } else {  // BDJ_OBJECT
            // Reached for BDJ_OBJECT only, by the precondition; any playback type other than
            // BDJ_MOVIE_TITLE becomes BDJ_INTERACTIVE.
            if (playbackType == BDJ_MOVIE_TITLE)
                this.type = TitleType.BDJ_MOVIE;
            else
                this.type = TitleType.BDJ_INTERACTIVE;
        }

        // TIDatabase later passes dataRef as the BDJO file to parse for this title's play lists.
        this.dataRef = aDataRef;
    }

    /**
     * Initialize jni
     */
    private static final native void initIDs();

    static {

        // Runs once when the class is initialized; if the native method cannot be linked, an
        // UnsatisfiedLinkError is thrown then.
        initIDs();
    }

    /**
     * This method returns a list of accessible playLists.
     * If disc id has changed, return null.
     *
     * @return an array containing the
     *        PlayListImpl objects and null if the disc has changed.
     */
    public PlayList[] getPlayLists() {
        // When SIUtil reports a change for the disc id given at construction, null is returned and
        // the database is not consulted.
        if (SIUtil.getInstance().isDiscChanged(discId))
            return null;

        return TIDatabase.getInstance().getPlayListForTitle(number);
    }

    /**
     * This method checks the configuration files to see if any of the play
     * lists are marked for automatically starting.
     * If disc id has changed, return false.
     *
     * @return true if there is a play list that needs to be started.
     *         False if there is no such a play list or if the disc
     *         has changed.
     */
    public boolean hasAutoPlayList() {

        // Same disc check as getPlayLists(), answering false instead of null.
        if (SIUtil.getInstance().isDiscChanged(discId))
            return false;

        return TIDatabase.getInstance().titleHasAutoPlayList(number);
    }

    /**
     * This method is used to return one of the predefined titleNames
     * if the titleNumber is one of the above specified values.
     * Otherwise, it is used to create a default title name as follows:<br>
     *
     * name = "Title " | titleNumber.toString()
     *
     * @return a string that represents the title name.
     */
    public String getName() {

        // Reserved numbers are 0, 65535 (0xFFFF) and 0xFFFE (65534); any other number, such as 5,
        // gives "Title 5".
        if (getNumber() == 0) {
            return "Top menu";
        } else if (getNumber() == 65535) {
            return "First playback";
        } else if (getNumber() == 0xFFFE) {
            return "Suspended title";
        } else {
            return "Title " + getNumber();
        }
    }

    /**
     * This method compares this title with another title.
     * The comparison is done as following:
     * <ul>
     *       <li> The locator should be equal
     *       <li> The name should be equal
     *       <li> The service type should be equal
     * </ul>
     *
     * @param obj A reference to another title.
     *
     * @return true if obj is a TitleImpl object that is equal
     *         according to the rules listed above. False otherwise.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TitleImpl))
            return false;

        // Compared through the Title getters, so subclasses of TitleImpl are judged by the same
        // three values.
        Title otherTitle = (Title)obj;

        // The locator already holds the disc id and title number.
        if (!otherTitle.getLocator().equals(getLocator()))
            return false;

        if (!otherTitle.getName().equals(getName()))
            return false;

        if (!(otherTitle.getServiceType() == getServiceType()))
            return false;

        return true;
    }

    /**
     * true iff this service can have multiple instances in the same transport
     * stream. For BD-J purpose, this method will always return false.
     *
     * @return this method will always return a value of false.
     */
    public boolean hasMultipleInstances() {
        return false;
    }

    /**
     *  This method returns the title number of the Title.
     *  Each title available on the disc is given a title number, which uniquely
     *  identifies a registered entry in the title index table.
     *  @see getLocator
     *
     *  @return the title number of the Title.
     */
    public int getNumber() {
        return this.number;
    }

    /**
     * Returns a hash code value for the title.
     *
     * The hash code is calculated from the locator only (so results will be
     * equal if the titles are equal).
     *
     * @return A hash code value for the title.
     */
    public int hashCode() {
        // Consistent with equals(): equal titles have equal locators, hence equal hash codes.
        return getLocator().hashCode();
    }

    public Locator getLocator() {

        if (null == locator) {
            try {
                // Use cached discId
                locator = new BDLocator(
                    discId,
                    this.number,
                    -1 /* playlist id */
                );
            } catch (InvalidLocatorException ile) {
                Assert.check(false, "The locator should be valid at all times");
            }
        }
        return locator;
    }

    /**
     * @see Title#retrieveDetails(SIRequestor)
     */
    public SIRequest retrieveDetails(SIRequestor requestor) {
        final SIRequestor requestorFinal = requestor;

        // The details are built now, on the calling thread.
        final ServiceDetailsImpl sd = new ServiceDetailsImpl(this);

        // start a new thread before returning
        new Thread() {

            // Runs on a separate thread, so the requestor may be notified before or after
            // retrieveDetails() returns. Success is the only outcome ever reported.
            public void run() {
                SIRetrievable[] siRetrievableDetails = new SIRetrievable[1];
                siRetrievableDetails[0] = sd;
                requestorFinal.notifySuccess(siRetrievableDetails);
            }

        }.start();

        return new SIRequestImpl();
    }

    /**
     * @see Title#getServiceType()
     */
    public ServiceType getServiceType() {
        return this.type;
    }

    /**
     * get reference to the title index table (BDMV file)
     * (FFS)
     *
     * @return the data ref
     */
    public int getDataRef() {
        return this.dataRef;
    }

    /**
     * Returns a String representation of the object.
     *
     * @return A string that contains the values of important fields.
     */
    public String toString() {
        // Fields are separated by the platform line separator.
        return "Title" + CR +
            " name=" + getName() + CR +
            " dataRef=" + dataRef + CR +
            " type=" + type + CR +
            " number=" + number + CR;
    }
}
