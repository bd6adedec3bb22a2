/*
 * Declares int codes for the source aspect ratio, the active format description and the decoder
 * format conversion, getters that report them, and registration of listeners for format changes.
 */
package org.dvb.media;

import javax.media.Control;

/**
 * Reports the format of the video and how the decoder converts it.
 */
public interface VideoFormatControl extends Control {

    /**
     * The groups reuse the same numbers, so 2 is ASPECT_RATIO_4_3, AFD_16_9_TOP and
     * DFC_PROCESSING_LB_16_9 at once; a value means something only together with the getter that
     * returned it.
     */
    int ASPECT_RATIO_UNKNOWN = -1;
    int ASPECT_RATIO_4_3 = 2;
    int ASPECT_RATIO_16_9 = 3;
    int ASPECT_RATIO_2_21_1 = 4;

    int AFD_NOT_PRESENT = -1;
    int AFD_16_9_TOP = 2;
    int AFD_14_9_TOP = 3;
    int AFD_GT_16_9 = 4;
    int AFD_SAME = 8;
    int AFD_4_3 = 9;
    int AFD_16_9 = 10;
    int AFD_14_9 = 11;
    int AFD_4_3_SP_14_9 = 13;
    int AFD_16_9_SP_14_9 = 14;
    int AFD_SP_4_3 = 15;

    int DFC_PROCESSING_UNKNOWN = -1;
    int DFC_PROCESSING_NONE = 0;
    int DFC_PROCESSING_FULL = 1;
    int DFC_PROCESSING_LB_16_9 = 2;
    int DFC_PROCESSING_LB_14_9 = 3;
    int DFC_PROCESSING_CCO = 4;
    int DFC_PROCESSING_PAN_SCAN = 5;
    int DFC_PROCESSING_LB_2_21_1_ON_4_3 = 6;
    int DFC_PROCESSING_LB_2_21_1_ON_16_9 = 7;
    int DFC_PLATFORM = 8;
    int DFC_PROCESSING_16_9_ZOOM = 9;

    int getAspectRatio();

    int getActiveFormatDefinition();

    int getDecoderFormatConversion();

    /**
     * Takes one of the DFC codes above as its argument.
     */
    VideoTransformation getVideoTransformation(int dfc);

    int getDisplayAspectRatio();

    boolean isPlatform();

    void addVideoFormatListener(VideoFormatListener listener);

    void removeVideoFormatListener(VideoFormatListener listener);
}
