/*
 * Represents one play item of a play list and builds its title components on demand. Stream
 * records come from native code for the play list id and play item id. Each record's numeric
 * coding type is mapped through a fixed table to a CodingType and wrapped, together with this
 * item's locator, into a TitleComponentImpl. The component array and the locator are cached in
 * fields. The components are dropped whenever SIUtil reports that the disc differs from discId,
 * and they are rebuilt on a later call that reports no change.
 */
package com.philips.bluray.ti;

import com.philips.bluray.test.Assert;

import javax.tv.locator.Locator;
import javax.tv.service.navigation.ServiceComponent;

import org.bluray.net.BDLocator;
import org.bluray.ti.CodingType;
import org.bluray.ti.PlayItem;
import org.bluray.ti.TitleComponent;
import org.davic.net.InvalidLocatorException;

public class PlayItemImpl extends SIElementAbstr implements PlayItem {

    /**
     * Static locks shared by all instances: the first serializes the check-and-build of the
     * component cache, and the second serializes every call into nGetTitleComponents.
     */
    private static final Object MONITOR_INITTITLECOMPS = "initializeTitleComponents";
    private static final Object MONITOR_NGETTITLECOMPS = "nGetTitleComponents";

    /**
     * Class that holds informatoin about a coding type.
     */
    static final class CodingTypeNativeToJava {
        /**
         * Numeric coding code as it appears in native records, matched by
         * lookupCodingTypeFromStreamCodingType.
         */
        final int streamCodingType;
        final CodingType codingType;

        CodingTypeNativeToJava(int streamCoding, CodingType coding) {
            streamCodingType = streamCoding;
            codingType = coding;
        }
    }

    /**
     * Records are returned by nGetTitleComponents; codingType holds the numeric code that is later
     * translated through CODING_TYPE_NATIVE_TO_JAVA.
     */
    public static class TitleComponentRecord {
        public int streamNumber;
        public int subPathId;
        public int codingType;
        public String languageCode;
        public int streamLevel;
        public TitleComponentRecord(int streamNumber, int subPathId, int codingType, String languageCode, int streamLevel) {
            this.streamNumber = streamNumber;
            this.subPathId = subPathId;
            this.codingType = codingType;
            this.languageCode = languageCode;
            this.streamLevel = streamLevel;
        }
        static {
            // Runs once, when the class is initialized, so initIDs is called before any record is
            // used.
            initIDs();
        }
        private static final native void initIDs();
    }

    /**
     * Several codes may map to the same type; for example, both 0x84 and 0xA1 give
     * DOLBY_DIGITAL_PLUS_AUDIO.
     */
    private static final CodingTypeNativeToJava[] CODING_TYPE_NATIVE_TO_JAVA = {
            new CodingTypeNativeToJava(0x81, CodingType.DOLBY_AC3_AUDIO),
            new CodingTypeNativeToJava(0x84, CodingType.DOLBY_DIGITAL_PLUS_AUDIO),
            new CodingTypeNativeToJava(0xA1, CodingType.DOLBY_DIGITAL_PLUS_AUDIO),
            new CodingTypeNativeToJava(0x83, CodingType.DOLBY_LOSSLESS_AUDIO),
            new CodingTypeNativeToJava(0x82, CodingType.DTS_AUDIO),
            new CodingTypeNativeToJava(0x85, CodingType.DTS_HD_AUDIO_EXCEPT_XLL),
            new CodingTypeNativeToJava(0xA2, CodingType.DTS_HD_AUDIO_LBR),
            new CodingTypeNativeToJava(0x86, CodingType.DTS_HD_AUDIO_XLL),
            new CodingTypeNativeToJava(0x91, CodingType.INTERACTIVE_GRAPHICS),
            new CodingTypeNativeToJava(0x80, CodingType.LPCM_AUDIO),
            new CodingTypeNativeToJava(0x02, CodingType.MPEG2_VIDEO),
            new CodingTypeNativeToJava(0x1B, CodingType.MPEG4_AVC_VIDEO),
            new CodingTypeNativeToJava(0x90, CodingType.PRESENTATION_GRAPHICS),
            new CodingTypeNativeToJava(0xEA, CodingType.SMPTE_VC1_VIDEO),
            new CodingTypeNativeToJava(0x92, CodingType.TEXT_SUBTITLE)
    };

    private BDLocator locator, playListLocator;
    private String discId;
    private int playItemId;
    private int inTime, outTime;
    private int nAngles;
    private TitleComponent[] titleComponents;

    public PlayItemImpl(BDLocator playListLocator, String discId, int playItemId, int inTime, int outTime, int nAngles) {
        this.playListLocator = playListLocator;
        this.discId = discId;
        this.playItemId = playItemId;
        this.inTime = inTime;
        this.outTime = outTime;
        this.nAngles = nAngles;
        // Both start empty and are built on first use by getLocator and initializeTitleComponents.
        locator = null;
        titleComponents = null;
    }

    /**
     * Linear scan of the table that returns the first match; for example, 0x1B yields
     * MPEG4_AVC_VIDEO.
     */
    private CodingType lookupCodingTypeFromStreamCodingType(int streamCodingType) {
        CodingType retVal = null;
        int i;
        for (i = 0; i < CODING_TYPE_NATIVE_TO_JAVA.length; i++) {
            if (CODING_TYPE_NATIVE_TO_JAVA[i].streamCodingType == streamCodingType) {
                retVal = CODING_TYPE_NATIVE_TO_JAVA[i].codingType;
                break;
            }
        }

        // The loop reaches the end only when no entry matched. Because Assert.ON is true, check
        // logs and throws AssertException, so an unknown code aborts initializeTitleComponents
        // instead of returning null.
        if (i == CODING_TYPE_NATIVE_TO_JAVA.length) {
            retVal = null;
            Assert.check(false, "Unknown streamCodingType" + streamCodingType);
        }

        return retVal;
    }

    //from PlayItem
    public ServiceComponent[] getComponents() {
        // Check if the disc has changed
        if (SIUtil.getInstance().isDiscChanged(discId)) {
            // A changed disc drops the cache and makes this call return null; a later call that
            // sees no change rebuilds the array from native code.
            titleComponents = null;
        } else {
            // Initialize title components from native code
            initializeTitleComponents();
        }
        return titleComponents;
    }

    //from Playitem
    public Locator getLocator() {
        if (null == locator) {
            try {
                // Built once from the play list locator plus this item's id, with -1 and null
                // filling the remaining constructor arguments.
                locator = new BDLocator(playListLocator.getDiscId(),
                                        playListLocator.getTitleNumber(),
                                        playListLocator.getPlayListId(),
                                        playItemId,
                                        -1,
                                        null);
            } catch (InvalidLocatorException e) {
                // An invalid locator ends in AssertException; the field stays null, so the next
                // call tries again.
                Assert.check(false, "The locator should be valid at all times");
            }
        }
        return locator;
    }

    /**
     * Initialize title components from native code. This method is thread-safe.
     */
    private void initializeTitleComponents() {
        synchronized (MONITOR_INITTITLECOMPS) {
            // The null check runs under the outer lock so that concurrent callers build the array
            // only once.
            if (titleComponents == null) {
                TitleComponentRecord[] tcmp = null;
                synchronized (MONITOR_NGETTITLECOMPS) {
                    tcmp = nGetTitleComponents(playListLocator.getPlayListId(), playItemId);
                }
                // One component per native record, kept in the order native code returned them.
                titleComponents = new TitleComponent[tcmp.length];
                for (int i = 0; i < tcmp.length; i++) {
                    CodingType codingType = lookupCodingTypeFromStreamCodingType(tcmp[i].codingType);
                    // getLocator caches its result, so every component of this item shares the
                    // same locator object.
                    titleComponents[i] = new TitleComponentImpl((BDLocator)getLocator(), tcmp[i].streamNumber, tcmp[i].subPathId, codingType, tcmp[i].languageCode, tcmp[i].streamLevel);
                }
            }
        }
    }

    int getInTime() {
        return inTime;
    }

    int getOutTime() {
        return outTime;
    }

    int getNumberOfAngles() {
        return nAngles;
    }

    protected native TitleComponentRecord[] nGetTitleComponents(int playListId, int playItemId);

    public int getPlayItemId() {
        return playItemId;
    }
}
