/*
 * Lets callers switch audio metadata processing on or off and query it, forwarding each call
 * directly to native methods.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.AudioMetadataControl;

public class AudioMetadataControlImpl extends GenericControl implements AudioMetadataControl {

  public AudioMetadataControlImpl(Handler controller) {
    super(controller);
  }

  /**
   * No Java-side copy of the flag is kept, so the getter reports whatever the native side returns.
   */
  public void setMetaDataProcessingOn(boolean metaDataPresenceFlag) {
    nativeSetMetadata(metaDataPresenceFlag);
  }

  public boolean isMetaDataProcessingOn() {
    return nativeGetMetadata();
  }

  private native void nativeSetMetadata(boolean isEnabled);

  private native boolean nativeGetMetadata();

}
