/*
 * Describes one elementary stream of a play item, built from the play item's locator, a stream
 * number, a sub path id, a coding type, a language and a stream level. The coding type decides the
 * stream type, and the stream type in turn decides both the readable name and the component tag.
 * That tag goes into this component's own locator, whose disc id and title number are then used to
 * look up the owning Title through an SIManager. The name, tag, locator, manager and title are
 * each computed on first use and cached in fields that start out null.
 */
package com.philips.bluray.ti;

import com.philips.bluray.test.Assert;

import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.navigation.StreamType;

import org.bluray.net.BDLocator;
import org.bluray.ti.CodingType;
import org.bluray.ti.Title;
import org.bluray.ti.TitleComponent;

public final class TitleComponentImpl
    extends SIElementAbstr implements TitleComponent {

    /**
     * Filled lazily by getService(): the manager is created once, and the title stays null until a
     * lookup succeeds.
     */
    private SIManager manager;
    private Title title;

    private int streamNumber;
    private int subPathId;
    private CodingType codingType;
    private String associatedLanguage;
    private int streamLevel;
    /**
     * Caches for getName(), getLocator() and getComponentTag(); they are computed once because the
     * values they derive from are only set in the constructor.
     */
    private String name;
    private BDLocator playItemLocator;
    private BDLocator locator;
    private String componentTag;

    public TitleComponentImpl(BDLocator playItemLocator,
                                 int streamNumber,
                                 int subPathId,
                                 CodingType givenCodingType,
                                 String associatedLanguage,
                                 int streamLevel) {

        // Checked ranges: streamNumber 0 or more, subPathId -1 or more, and streamLevel exactly 0
        // or 1.
        Assert.preCondition(streamNumber >= 0, "Invalid streamNumber");
        Assert.preCondition(subPathId >= -1, "Invalid subPathId");
        Assert.preCondition(streamLevel ==0 || streamLevel ==1,
                            "Invalid streamLevel");

        this.playItemLocator = playItemLocator;
        this.streamNumber = streamNumber;
        this.subPathId = subPathId;
        this.codingType = givenCodingType;
        this.associatedLanguage = associatedLanguage;
        this.streamLevel = streamLevel;

        this.manager = null;
        this.title = null;
        this.name = null;
        this.locator = null;
        this.componentTag = null;
    }

    /**
     * @see TitleComponent#getStreamNumber()
     */
    public int getStreamNumber() {
        return streamNumber;
    }

    /**
     * @see TitleComponent#getSubPathId()
     */
    public int getSubPathId() {
        return subPathId;
    }

    /**
     * @see TitleComponent#getCodingType()
     */
    public org.bluray.ti.CodingType getCodingType() {
        return codingType;
    }

    /**
     * @see TitleComponent#getAssociatedLanguage()
     */
    public String getAssociatedLanguage() {
        return associatedLanguage;
    }

    /**
     * @see SIElementAbstr#getName()
     */
    public String getName() {

        if (null == name) {
            StringBuffer nameBuffer = new StringBuffer("");

            // A general description of the stream type
            if (getStreamType() != StreamType.SUBTITLES) {
                if (streamLevel == 0)
                    nameBuffer.append("primary ");
                else {
                    nameBuffer.append("secondary ");
                }
            }
            if (getStreamType() == StreamType.AUDIO) {
                nameBuffer.append("audio");
            } else if (getStreamType() == StreamType.DATA) {
                nameBuffer.append("data");
            } else if (getStreamType() == StreamType.VIDEO) {
                nameBuffer.append("video");
            } else if (getStreamType() == StreamType.SUBTITLES) {
                nameBuffer.append("subtitles");
            } else {
                // A null stream type is not SUBTITLES, so it still gets the level prefix, and the
                // name ends up as just "primary " or "secondary ".
                nameBuffer.append("");
            }

            name = nameBuffer.toString();
        }

        return name;
    }

    /**
     * @see TitleComponent#getService()
     */
    public Service getService() {

        if (null == manager) {
            manager = javax.tv.service.SIManager.createInstance();
        }

        // The lookup is skipped while no locator could be built. A failed lookup leaves title
        // null, so the next call tries again.
        if (null == title && null != getLocator()) {

            try {
                Service service = null;
                // Keeps only the disc id and title number taken from the component locator, with
                // -1 as the play list id, so the lookup targets the whole title rather than this
                // stream.
                BDLocator titleLocator = new BDLocator(
                    ((BDLocator)getLocator()).getDiscId(),
                    ((BDLocator)getLocator()).getTitleNumber(),
                    -1
                );

                service = manager.getService(titleLocator);
                // Note: manager.getService() returns a Title
                title = (Title)service;

            } catch (org.davic.net.InvalidLocatorException ile) {
                // Every lookup failure is swallowed here, so callers just see null from
                // getService().
                title = null;
            } catch (javax.tv.locator.InvalidLocatorException tvle) {
                title = null;
            } catch (SecurityException se) {
                title = null;
            }

        }
        return title;
    }

    /**
     * @see TitleComponent#getStreamType()
     */
    public StreamType getStreamType() {

        StreamType t = null;

        org.bluray.ti.CodingType c = getCodingType();
        // Coding types that are not listed here fall through to the final branch and leave t null;
        // getName() and getComponentTag() both compare against that result.
        if (
                c == org.bluray.ti.CodingType.DOLBY_AC3_AUDIO ||
                c == org.bluray.ti.CodingType.DOLBY_DIGITAL_PLUS_AUDIO ||
                c == org.bluray.ti.CodingType.DOLBY_LOSSLESS_AUDIO ||
                c == org.bluray.ti.CodingType.DTS_AUDIO ||
                c == org.bluray.ti.CodingType.DTS_HD_AUDIO_LBR ||
                c == org.bluray.ti.CodingType.LPCM_AUDIO ||
                c == org.bluray.ti.CodingType.DTS_HD_AUDIO_EXCEPT_XLL ||
                c == org.bluray.ti.CodingType.DTS_HD_AUDIO_XLL
        ) {
            t = StreamType.AUDIO;

        } else if (
                c == org.bluray.ti.CodingType.INTERACTIVE_GRAPHICS
        ) {
            t = StreamType.DATA;

        } else if (
                c == org.bluray.ti.CodingType.MPEG2_VIDEO ||
                c == org.bluray.ti.CodingType.MPEG4_AVC_VIDEO ||
                c == org.bluray.ti.CodingType.SMPTE_VC1_VIDEO
        ) {
            t = StreamType.VIDEO;

        } else if (
               c == org.bluray.ti.CodingType.TEXT_SUBTITLE ||
               c == org.bluray.ti.CodingType.PRESENTATION_GRAPHICS
        ) {
            t = StreamType.SUBTITLES;

        } else {
            Assert.check(false,"Unknown stream type");
        }

        return t;
    }

    /**
     * Return the String normally defined as the A/V stream component tag.
     * A string in the form <s:d>, where s is either "A", "V" or "P" followed
     * by the stream level followed by ":", finally followed by d which is a
     * unique index of the stream within that type...
     *
     * Subtitles do not have stream level in their tags.
     *
     * return "A1:3"
     */
    private String getComponentTag() {

        // For example, MPEG4_AVC_VIDEO at level 0 with stream number 1 gives "V1:1", and
        // PRESENTATION_GRAPHICS with stream 3 gives "P:3". INTERACTIVE_GRAPHICS maps to DATA,
        // which has no letter here, so at level 0 with stream 2 it gives "1:2".
        if (null == componentTag) {
            StringBuffer componentTagBuffer = new StringBuffer("");

            // The StreamType designator
            if (getStreamType() == StreamType.AUDIO) {
                componentTagBuffer.append("A");
            } else if (getStreamType() == StreamType.VIDEO) {
                componentTagBuffer.append("V");
            } else if (getStreamType() == StreamType.SUBTITLES) {
                componentTagBuffer.append("P");
            } else {
                componentTagBuffer.append("");
            }

            if (getStreamType() != StreamType.SUBTITLES) {
                // Level 0 maps to "1" and any other level to "2", so the tag numbers levels
                // starting from 1.
                if (streamLevel == 0)
                    componentTagBuffer.append("1");
                else {
                    componentTagBuffer.append("2");
                }
            }

            // The streamNumber
            componentTagBuffer.append(":"+Integer.toString(streamNumber));

            componentTag = componentTagBuffer.toString();
        }

        return componentTag;
    }

    /**
     * @see TitleComponent#getLocator()
     */
    public Locator getLocator() {

        // Builds the locator by taking the disc id, title number, play list and play item from
        // playItemLocator and adding this component's single tag. getService() later reads the
        // disc id and title number back from it.
        if (null == locator) {
            String[] componentTags = new String[1];
            componentTags[0] = getComponentTag();

            try {
                locator = new BDLocator(

                    playItemLocator.getDiscId(),
                    playItemLocator.getTitleNumber(),
                    playItemLocator.getPlayListId(),
                    playItemLocator.getPlayItemId(),
                    -1,
                    componentTags
                );

            } catch (org.davic.net.InvalidLocatorException ile) {
                // If construction fails, the locator stays null and is rebuilt on the next call;
                // until then getService() performs no lookup and returns whatever title it has
                // cached.
                locator = null;
            }
        }

        return locator;
    }

    /**
     * @see TitleComponent#getStreamLevel()
     */
    public int getStreamLevel() {

        return streamLevel;
    }
}
