package org.bluray.ti;

/**
 * The <CODE>CodingType</CODE> class defines a coding type set for each for
 * high resource contents such as video, audio, PG, etc.
 */
public class CodingType {

    /**
     * Each constant is its own instance and equals is not overridden, so coding types compare by
     * identity. DTS_HD_AUDIO is the very same object as DTS_HD_AUDIO_LBR, so the two are == and
     * both print as DTS_HD_AUDIO_LBR.
     */
    private String name = null;

    /**
     * A CodingType set for video stream which conforms to AV-MPEG2.
     */
    public static final CodingType MPEG2_VIDEO = new CodingType("MPEG2_VIDEO");

    /**
     * A CodingType set for audio stream which conforms to AV-LPCM.
     */
    public static final CodingType LPCM_AUDIO = new CodingType("LPCM_AUDIO");

    /**
     * A CodingType set for audio stream which conforms to AV-AC3.
     */
    public static final CodingType DOLBY_AC3_AUDIO = new CodingType("DOLBY_AC3_AUDIO");

    /**
     * A CodingType set for audio stream which conforms to AV-DTS (except DTS-EXSS.)
     */
    public static final CodingType DTS_AUDIO = new CodingType("DTS_AUDIO");

    /**
     * A CodingType set for audio stream which conforms to MLP.
     */
    public static final CodingType DOLBY_LOSSLESS_AUDIO = new CodingType("DOLBY_LOSSLESS_AUDIO");

    /**
     * A CodingType set for audio stream which conforms to AV-EAC3.
     */
    public static final CodingType DOLBY_DIGITAL_PLUS_AUDIO = new CodingType("DOLBY_DIGITAL_PLUS_AUDIO");

    /**
     * A CodingType set for audio stream that includes a Core Audio Stream (AV-DTSHD. This coding type reflects only the capabilities of the Low Bit-Rate Extension substream.)
     */
    public static final CodingType DTS_HD_AUDIO_LBR = new CodingType("DTS_HD_AUDIO_LBR");

    /**
     * A CodingType set for audio stream that includes a Core Audio Stream (AV-DTSHD (including Low Bit-Rate Extension substream))
     * This is an alias of the CodingType value of DTS_HD_AUDIO_LBR
     */
    public static final CodingType DTS_HD_AUDIO = CodingType.DTS_HD_AUDIO_LBR;
    
    /**
     * A CodingType set for audio stream that does not include a Core Audio Stream (AV-DTSHD (including Low Bit-Rate Extension substream))
     */
    public static final CodingType DTS_HD_AUDIO_EXCEPT_XLL = new CodingType("DTS_HD_AUDIO_EXCEPT_XLL");
    
    /**
     * A CodingType set for audio stream that does not include a Core Audio Stream (only AV-DTSXLL (including Low Bit-Rate Extension substream))
     */
     public static final CodingType DTS_HD_AUDIO_XLL = new CodingType("DTS_HD_AUDIO_XLL");
    
    /**
     * A CodingType set for PG stream.
     */
    public static final CodingType PRESENTATION_GRAPHICS = new CodingType("PRESENTATION_GRAPHICS");

    /**
     * A CodingType set for IG stream.
     */
    public static final CodingType INTERACTIVE_GRAPHICS = new CodingType("INTERACTIVE_GRAPHICS");

    /**
     * A CodingType set for Text-Subtitle stream.
     */
    public static final CodingType TEXT_SUBTITLE = new CodingType("TEXT_SUBTITLE");

    /**
     * A CodingType set for video stream which conforms to MPEG4-AVC.
     */
    public static final CodingType MPEG4_AVC_VIDEO = new CodingType("MPEG4_AVC_VIDEO");

    /**
     * A CodingType set for video stream which conforms to SMPTE-VC1.
     */
    public static final CodingType SMPTE_VC1_VIDEO = new CodingType("SMPTE_VC1_VIDEO");
    
    /**
     * Protected constructor.
     */
    protected CodingType(String name) {
        // The field is assigned before the check, but a null name still ends in
        // NullPointerException, so construction never completes with a null name.
        this.name = name;

        // checked parameters
        if (null == name) {
            throw new java.lang.NullPointerException("Invalid name");
        }
    }

    /**
     * Return the name of this CodingType.
     * 
     * @return The name which denotes this CodingType.
     */
    public String toString() {
        // Never null. For example, DTS_HD_AUDIO.toString() returns "DTS_HD_AUDIO_LBR" because it
        // is an alias.
        return name;
    }

}
