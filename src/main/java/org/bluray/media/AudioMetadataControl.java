package org.bluray.media;

import javax.media.Control;

/**
 * Switches processing of audio metadata on or off.
 */
public interface AudioMetadataControl extends Control {

    void setMetaDataProcessingOn(boolean on);

    boolean isMetaDataProcessingOn();
}
