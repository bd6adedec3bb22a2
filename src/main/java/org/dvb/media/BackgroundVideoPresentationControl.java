package org.dvb.media;

/**
 * Controls the presentation of the background video through VideoTransformations.
 */
public interface BackgroundVideoPresentationControl extends VideoPresentationControl {

    boolean setVideoTransformation(VideoTransformation transform);

    VideoTransformation getVideoTransformation();

    VideoTransformation getClosestMatch(VideoTransformation transform);
}
